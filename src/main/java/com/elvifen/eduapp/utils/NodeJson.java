/*
 * Turns server JSON hierarchies and in-memory lists of Hashtables into Node trees for contact
 * pickers, and looks up single user records. Each builder makes a root with id "000000" and walks
 * its input. The JSON builders hand every top-level object to a recursive set* helper that adds a
 * group node, recurses into "children", then adds one person node per "userlst" entry. Builders
 * differ in JSON field names, in which users pass a mobile filter, and in the node flags they set.
 * Parse errors are caught where they occur, so a bad entry yields a partly filled tree rather than
 * an exception.
 */
package com.elvifen.eduapp.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.elvifen.eduapp.R;

import java.util.Hashtable;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NodeJson {

	/**
	 * Builds the unit-wide department tree. setJson catches its own errors, so a JSONException
	 * here only comes from a top-level element that is not an object; it ends the loop and keeps
	 * the departments already added.
	 */
	public Node getDataJson(JSONArray json,Context mcontext){

        SharedPreferences sharedPreferences= mcontext.getSharedPreferences("ELVIFEN_NEWAPP_SP",
                Context.MODE_PRIVATE);
        String unitname=sharedPreferences.getString("UNITNAME","-1");
        // The label comes from UNITNAME in ELVIFEN_NEWAPP_SP. It falls back to "-1" after
        // SessionManager.clearUnitSession has removed that key.
        Node root=new Node(unitname, "000000");

        Random rand = new Random();
        // nextInt(5) gives 0 to 4, one index into the five group icons, drawn fresh on every
        // build, so the icon can differ between calls.
        int iconIndex= rand.nextInt(5);
		root.setIcon(new int[]{R.mipmap.small_contact_logo_group1,
				R.mipmap.small_contact_logo_group2,
				R.mipmap.small_contact_logo_group3,
				R.mipmap.small_contact_logo_group4,
				R.mipmap.small_contact_logo_group5}[iconIndex]);
		try{
			for(int k=0;k<json.length();k++){
				JSONObject jsonObject = json.getJSONObject(k);
				setJson(jsonObject,root);
				
			}
		}catch(JSONException e){
			
		}
		
		
		
		return root;
	}
	
	/**
	 * Adds one department under mynode. The node is attached only after its sub-departments are
	 * built, so a missing department_name, department_id or children array drops the department
	 * with its whole subtree. A failure inside userlst keeps the department and any users added
	 * before the bad entry. Sub-departments are added to n1 before its users.
	 */
	public void setJson(JSONObject mJsonAll,Node mynode) {
		String departmentname = "";
		String departmentid = "";
		try {
			departmentname = mJsonAll.getString("department_name");
			departmentid = mJsonAll.getString("department_id");
			
			Node n1=new Node(departmentname,departmentid);
			n1.setParent(mynode);
            Random rand = new Random();
            int iconIndex= rand.nextInt(5);
			n1.setIcon(new int[]{R.mipmap.small_contact_logo_group1,
					R.mipmap.small_contact_logo_group2,
					R.mipmap.small_contact_logo_group3,
					R.mipmap.small_contact_logo_group4,
					R.mipmap.small_contact_logo_group5}[iconIndex]);
			
			JSONArray jsonc = mJsonAll.getJSONArray("children");
			if(jsonc.length()>0){
				for(int i=0;i<jsonc.length();i++){
					JSONObject jsonChildren = jsonc.getJSONObject(i);
					setJson(jsonChildren,n1);
				}
			}
			
			mynode.add(n1);
		
			JSONArray jsonu = mJsonAll.getJSONArray("userlst");
			if(jsonu.length()>0){
				for(int m=0;m<jsonu.length();m++){
					JSONObject jsonUser = jsonu.getJSONObject(m);
					// With professional "A" and duties "B", zwzc becomes "A  B" (two spaces) and
					// the label becomes the name, a newline, then "A  B". An empty professional
					// leaves just the duties, and if both are empty the label is the bare name.
					String zwzc=jsonUser.getString("user_doctor_professional");
					if(zwzc.equals(""))zwzc=jsonUser.getString("user_doctor_duties");
					else zwzc=zwzc+"  "+jsonUser.getString("user_doctor_duties");
					String username=jsonUser.getString("user_name");
					if(!zwzc.equals(""))username=username+"\n"+zwzc;
					Node nu=new Node(username,jsonUser.getString("user_id"));				
					nu.setParent(n1);
					nu.setIcon(R.mipmap.my_administrtors);
					// Set only on person nodes in this class, never on group or root nodes.
					nu.setIsuser("1");
					nu.setHead(jsonUser.getString("user_photo"));
					n1.add(nu);
				}
			}
			
		} catch (JSONException e) {
		
		}
		
	}

	/**
	 * Linear scan for the first table whose "userid" text equals stuid; it returns that same table
	 * object, or a new empty one when nothing matches. Every entry needs a "userid" value, because
	 * a missing one makes toString throw; stuid must be non-null.
	 */
	public Hashtable getTxlUserJson(List<Hashtable> txlj, String stuid){

		Hashtable retht=new Hashtable();
		
		for(int k=0;k<txlj.size();k++){
			Hashtable ht = txlj.get(k);
			if(stuid.equals(ht.get("userid").toString())){
				retht=ht;
				break;
			}
		}
		
		
		return retht;
	}
	 
	//按业务联系人获取通讯列表

	public Node getDataJsonForYwlxr(JSONArray json,Context mcontext){

        // The root label comes from a string resource rather than the stored unit name; its
        // children are contact types built by setJsonYwlxr.
        Node root=new Node(mcontext.getResources().getString(R.string.yewulianxiren), "000000");

        Random rand = new Random();
        int iconIndex= rand.nextInt(5);
		root.setIcon(new int[]{R.mipmap.small_contact_logo_group1,
				R.mipmap.small_contact_logo_group2,
				R.mipmap.small_contact_logo_group3,
				R.mipmap.small_contact_logo_group4,
				R.mipmap.small_contact_logo_group5}[iconIndex]);
		try{
			for(int k=0;k<json.length();k++){
				JSONObject jsonObject = json.getJSONObject(k);
				setJsonYwlxr(jsonObject,root);

			}
		}catch(JSONException e){

		}



		return root;
	}

	/**
	 * Same shape as setJson, but for contact types. Group labels and ids come from
	 * contact_type_name and contact_type_id, person ids come from contact_id, the subtitle is
	 * user_position alone, and person nodes carry user_sex instead of a photo.
	 */
	public void setJsonYwlxr(JSONObject mJsonAll,Node mynode) {
		String departmentname = "";
		String departmentid = "";
		try {
			departmentname = mJsonAll.getString("contact_type_name");
			departmentid = mJsonAll.getString("contact_type_id");

			Node n1=new Node(departmentname,departmentid);
			n1.setParent(mynode);
            Random rand = new Random();
            int iconIndex= rand.nextInt(5);
			n1.setIcon(new int[]{R.mipmap.small_contact_logo_group1,
					R.mipmap.small_contact_logo_group2,
					R.mipmap.small_contact_logo_group3,
					R.mipmap.small_contact_logo_group4,
					R.mipmap.small_contact_logo_group5}[iconIndex]);

			JSONArray jsonc = mJsonAll.getJSONArray("children");
			if(jsonc.length()>0){
				for(int i=0;i<jsonc.length();i++){
					JSONObject jsonChildren = jsonc.getJSONObject(i);
					setJsonYwlxr(jsonChildren,n1);
				}
			}

			mynode.add(n1);
			JSONArray jsonu = mJsonAll.getJSONArray("userlst");
			Log.d("setJsonYwlxr", "=====userlst==" + jsonu.length());
			if(jsonu.length()>0){
				for(int m=0;m<jsonu.length();m++){
					JSONObject jsonUser = jsonu.getJSONObject(m);
					String zwzc=jsonUser.getString("user_position");
					String username=jsonUser.getString("user_name");
					if(!zwzc.equals(""))username=username+"\n"+zwzc;
					Node nu=new Node(username,jsonUser.getString("contact_id"));
					nu.setParent(n1);
					nu.setIcon(R.mipmap.my_administrtors);
					nu.setIsuser("1");
					nu.setSex(jsonUser.getString("user_sex"));
					n1.add(nu);
				}
			}

		} catch (JSONException e) {
			Log.d("setJsonYwlxr", "==JSONException=err=" + e.toString());
		}

	}

	//按业务联系人获取用户资料

	public Hashtable getTxlUserJson(JSONArray jsonyw,String userid) {

		// Only each top-level object's own userlst is searched, not nested children. The break
		// leaves only the inner loop, so when a user appears under several top-level groups, the
		// last match overwrites the earlier one. A JSONException ends the scan and returns what
		// was stored so far, which can be a partly filled table.
		Hashtable retht=new Hashtable();

		try {

			JSONArray jsonu;
			for (int k = 0; k < jsonyw.length(); k++) {
				JSONObject jsonc = jsonyw.getJSONObject(k);

				try {
					jsonu = jsonc.getJSONArray("userlst");
				} catch (Exception e) {
					jsonu = jsonc.getJSONArray("userlst");
				}
				Log.d("setJsonYwlxr", "=====userlst==" + jsonu.length());
				if (jsonu.length() > 0) {
					for (int m = 0; m < jsonu.length(); m++) {
						JSONObject szjo = jsonu.getJSONObject(m);

						String contact_id=szjo.getString("user_id");
						Log.d("setJsonYwlxr", "=====contact_id==" + contact_id);
						if(contact_id.equals(userid)){
							retht.put("userid",contact_id);
							retht.put("xmjp",szjo.getString("user_short_cnname"));
							retht.put("phone",szjo.getString("user_mobile"));
							retht.put("tel",  szjo.getString("user_tel"));
							retht.put("email",szjo.getString("user_email"));
							retht.put("name",szjo.getString("user_name"));
							retht.put("photo",szjo.getString("user_photo"));
							// On a match sex is always stored as empty; the other fields copy the
							// user's JSON strings.
							retht.put("sex","");
							retht.put("zcms",szjo.getString("user_doctor_professional"));
							retht.put("zwms",szjo.getString("user_doctor_duties"));
							break;
						}

					}
				}
			}



		} catch (JSONException e) {
			Log.d("jw", "==JSONException=err=" + e.toString());
		}

		return retht;
	}

	//获取本地数据

	public Node getDataForMsgLocal(List<Hashtable> listry, Context mcontext){
		// Flat, one-level tree built from local contacts; the root and every child show a
		// checkbox.
		Node root=new Node(mcontext.getResources().getString(R.string.localtongxunlu), "000000");
		Random rand = new Random();
		int iconIndex= rand.nextInt(5);
		root.setIcon(new int[]{R.mipmap.small_contact_logo_group1,
				R.mipmap.small_contact_logo_group2,
				R.mipmap.small_contact_logo_group3,
				R.mipmap.small_contact_logo_group4,
				R.mipmap.small_contact_logo_group5}[iconIndex]);
		root.setCheckBox(true);

		try{
			for(int k=0;k<listry.size();k++){
				Hashtable ht=listry.get(k);
				// Each entry needs "name" and "phone". The label is the name, a space, then the
				// phone, and the phone also serves as the node id. A missing key throws, which
				// ends the loop but keeps the earlier contacts.
				String name=ht.get("name").toString()+" "+ht.get("phone").toString();
				String id=ht.get("phone").toString();
				Log.d("getDataForLocal","===name="+name+"="+id);
					Node n1=new Node(name,id);
					n1.setParent(root);
					n1.setIcon(R.mipmap.my_administrtors);
				n1.setIsuser("1");
				n1.setSex("1");
				n1.setCheckBox(true);
					root.add(n1);
				
			}
		}catch(Exception e){

		}



		return root;
	}
	//获取公文办理对象
	public Node getDataForGw(List<Hashtable> listry, Context mcontext){
		// Fixed root label; no icons are set anywhere in this tree.
		Node root=new Node("\u516c\u6587\u529e\u7406\u5bf9\u8c61","000000");


		root.setCheckBox(true);

		try{
			for(int k=0;k<listry.size();k++){
				Hashtable ht=listry.get(k);
				String name=ht.get("name").toString();
				String id=ht.get("userid").toString();
				Node n1=new Node(name,id);
				n1.setParent(root);
				n1.setIsuser("1");
				n1.setSex("1");
				n1.setCheckBox(true);
				// Pre-checks the entry when its "isxz" value is "1", and any other value leaves it
				// unchecked. A missing "isxz", "name" or "userid" ends the loop.
				if(ht.get("isxz").toString().equals("1"))n1.setChecked(true);
				else n1.setChecked(false);
				root.add(n1);

			}
		}catch(Exception e){

		}



		return root;
	}

	//负责教师
	public Node getDataForKb(List<Hashtable> listry, Context mcontext){
		// Same as getDataForGw, except that neither the root nor its children get a checkbox.
		Node root=new Node("\u6559\u5e08\u5217\u8868","000000");


		try{
			for(int k=0;k<listry.size();k++){
				Hashtable ht=listry.get(k);
				String name=ht.get("name").toString();
				String id=ht.get("userid").toString();
				Node n1=new Node(name,id);
				n1.setParent(root);
				n1.setIsuser("1");
				n1.setSex("1");

				if(ht.get("isxz").toString().equals("1"))n1.setChecked(true);
				else n1.setChecked(false);

				root.add(n1);

			}
		}catch(Exception e){

		}



		return root;
	}

	/**
	 * Like getDataJson, but the tree is built through setJsonforUnit, which keeps only users whose
	 * mobile has 11 characters.
	 */
	public Node getDataForMsgUnit(JSONArray json,Context mcontext){

		SharedPreferences sharedPreferences= mcontext.getSharedPreferences("ELVIFEN_NEWAPP_SP",
				Context.MODE_PRIVATE);
		String unitname=sharedPreferences.getString("UNITNAME","-1");
		Node root=new Node(unitname, "000000");

		Random rand = new Random();
		int iconIndex= rand.nextInt(5);
		root.setIcon(new int[]{R.mipmap.small_contact_logo_group1,
				R.mipmap.small_contact_logo_group2,
				R.mipmap.small_contact_logo_group3,
				R.mipmap.small_contact_logo_group4,
				R.mipmap.small_contact_logo_group5}[iconIndex]);
		try{
			for(int k=0;k<json.length();k++){
				JSONObject jsonObject = json.getJSONObject(k);
				setJsonforUnit(jsonObject,root);

			}
		}catch(JSONException e){

		}



		return root;
	}

	/**
	 * Same walk as setJson, but person node ids are mobile numbers. A department with no
	 * qualifying users still appears along with its sub-departments.
	 */
	public void setJsonforUnit(JSONObject mJsonAll,Node mynode) {
		String departmentname = "";
		String departmentid = "";
		try {
			departmentname = mJsonAll.getString("department_name");
			departmentid = mJsonAll.getString("department_id");

			Node n1=new Node(departmentname,departmentid);
			n1.setParent(mynode);
            Random rand = new Random();
            int iconIndex= rand.nextInt(5);
			n1.setIcon(new int[]{R.mipmap.small_contact_logo_group1,
					R.mipmap.small_contact_logo_group2,
					R.mipmap.small_contact_logo_group3,
					R.mipmap.small_contact_logo_group4,
					R.mipmap.small_contact_logo_group5}[iconIndex]);

			JSONArray jsonc = mJsonAll.getJSONArray("children");
			if(jsonc.length()>0){
				for(int i=0;i<jsonc.length();i++){
					JSONObject jsonChildren = jsonc.getJSONObject(i);
					setJsonforUnit(jsonChildren,n1);
				}
			}

			mynode.add(n1);

			JSONArray jsonu = mJsonAll.getJSONArray("userlst");
			if(jsonu.length()>0){
				for(int m=0;m<jsonu.length();m++){
					JSONObject jsonUser = jsonu.getJSONObject(m);
					String zwzc=jsonUser.getString("user_doctor_professional");
					if(zwzc.equals(""))zwzc=jsonUser.getString("user_doctor_duties");
					else zwzc=zwzc+"  "+jsonUser.getString("user_doctor_duties");
					String username=jsonUser.getString("user_name");
					if(!zwzc.equals(""))username=username+"\n"+zwzc;
					// 只加入手机号为11位的用户
					if(jsonUser.getString("user_mobile").trim().length()==11) {
						// The length check trims but the id does not: a mobile of " 12345678901"
						// passes the check and keeps its leading space in the node id.
						Node nu = new Node(username, jsonUser.getString("user_mobile"));
						nu.setParent(n1);
						nu.setIcon(R.mipmap.my_administrtors);
						nu.setIsuser("1");
						nu.setSex(jsonUser.getString("user_sex"));
						nu.setHead(jsonUser.getString("user_photo"));
						n1.add(nu);
					}
				}
			}

		} catch (JSONException e) {

		}

	}

	/**
	 * Contact-type tree for messaging, built through setJsonMsgYw, the mobile-filtered counterpart
	 * of setJsonYwlxr.
	 */
	public Node getDataForMsgYw(JSONArray json,Context mcontext){

		Node root=new Node(mcontext.getResources().getString(R.string.yewulianxiren), "000000");

		Random rand = new Random();
		int iconIndex= rand.nextInt(5);
		root.setIcon(new int[]{R.mipmap.small_contact_logo_group1,
				R.mipmap.small_contact_logo_group2,
				R.mipmap.small_contact_logo_group3,
				R.mipmap.small_contact_logo_group4,
				R.mipmap.small_contact_logo_group5}[iconIndex]);
		try{
			for(int k=0;k<json.length();k++){
				JSONObject jsonObject = json.getJSONObject(k);
				setJsonMsgYw(jsonObject,root);

			}
		}catch(JSONException e){

		}



		return root;
	}

	public void setJsonMsgYw(JSONObject mJsonAll,Node mynode) {
		String departmentname = "";
		String departmentid = "";
		try {
			departmentname = mJsonAll.getString("contact_type_name");
			departmentid = mJsonAll.getString("contact_type_id");

			Node n1=new Node(departmentname,departmentid);
			n1.setParent(mynode);
			Random rand = new Random();
			int iconIndex= rand.nextInt(5);
			n1.setIcon(new int[]{R.mipmap.small_contact_logo_group1,
					R.mipmap.small_contact_logo_group2,
					R.mipmap.small_contact_logo_group3,
					R.mipmap.small_contact_logo_group4,
					R.mipmap.small_contact_logo_group5}[iconIndex]);
			JSONArray jsonc = mJsonAll.getJSONArray("children");
			if(jsonc.length()>0){
				for(int i=0;i<jsonc.length();i++){
					JSONObject jsonChildren = jsonc.getJSONObject(i);
					setJsonMsgYw(jsonChildren,n1);
				}
			}

			mynode.add(n1);
			JSONArray jsonu = mJsonAll.getJSONArray("userlst");
			Log.d("setJsonYwlxr", "=====userlst==" + jsonu.length());
			if(jsonu.length()>0){
				for(int m=0;m<jsonu.length();m++){
					JSONObject jsonUser = jsonu.getJSONObject(m);
					String zwzc=jsonUser.getString("user_position");
					String username=jsonUser.getString("user_name");
					if(!zwzc.equals(""))username=username+"\n"+zwzc;
					// Same 11-character filter as setJsonforUnit; the untrimmed mobile becomes the
					// node id, and no photo is stored.
					if(jsonUser.getString("user_mobile").trim().length()==11) {
						Node nu = new Node(username, jsonUser.getString("user_mobile"));
						nu.setParent(n1);
						nu.setIcon(R.mipmap.my_administrtors);
						nu.setIsuser("1");

						nu.setSex(jsonUser.getString("user_sex"));
						n1.add(nu);
					}
				}
			}

		} catch (JSONException e) {
			Log.d("setJsonYwlxr", "==JSONException=err=" + e.toString());
		}

	}

}
