/*
 * Renders a chat-style message list of Hashtable rows, using a right-hand layout when a row's
 * add_userid matches a stored preference value and a left-hand layout otherwise. Each row shows an
 * avatar, the sender name, an optional timestamp, decoded text, image thumbnails and an optional
 * voice clip. setTimeArray records the positions that start a new ten-minute group, so it must run
 * again whenever the list changes, as setDatas does. Clicks on an avatar or name open a contact
 * screen, and clicks on a thumbnail open a gallery. Clicks on a voice view download the clip
 * through AmrDownloader. The download callback starts the row animation and the shared
 * VoicePlayer, and the player's listener callbacks reset that animation.
 */
package com.elvifen.eduapp.adapter;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elvifen.eduapp.R;
import com.elvifen.eduapp.activity.PhotoViewGalleryActivity;
import com.elvifen.eduapp.activity.TongxunluInfoActivity;
import com.elvifen.eduapp.config.Urls;
import com.elvifen.eduapp.ui.PullAddHeadListView;
import com.elvifen.eduapp.utils.AmrDownloadCallback;
import com.elvifen.eduapp.utils.AmrDownloader;
import com.elvifen.eduapp.utils.AsyncImageLoader;
import com.elvifen.eduapp.utils.DateFormat;
import com.elvifen.eduapp.utils.DisplayUtil;
import com.elvifen.eduapp.utils.FileUtils;
import com.elvifen.eduapp.utils.ImageUtils;
import com.elvifen.eduapp.utils.Logger;
import com.elvifen.eduapp.utils.StringUtils;
import com.elvifen.eduapp.utils.UnicodeParser;
import com.elvifen.eduapp.utils.VoicePlayer;
import com.elvifen.eduapp.utils.VoicePlayerListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Random;

/**
 * 园内交流消息列表适配器
 */
public class YuanneijiaoliuAdapter extends BaseAdapter implements View.OnClickListener, AmrDownloadCallback, VoicePlayerListener {

	public static final String TAG = "jw";
	PopupWindow window;
	private Context mContext;
	/**
	 * Raw list of Hashtable rows read through the keys add_userid, add_user, user_photo, add_time,
	 * text, images and embeds.
	 */
	private List mynjl = new ArrayList();
	private String bgcolor;
	/**
	 * Gallery URL list that is handed to PhotoViewGalleryActivity and searched by getIndex; it is
	 * set only in the constructor.
	 */
	private List<String> imgsList = new ArrayList<String>();
	private Drawable defaultLoadingDrawable;// 默认的加载图片
	/**
	 * 60dp converted to pixels for this device.
	 */
	private int mMaxSize;
	/**
	 * 3dp in pixels, applied as the left margin of each thumbnail.
	 */
	private int mLeftMargin;
	private AmrDownloader mAmrDownloader = new AmrDownloader();
	/**
	 * Shared player instance; the constructor registers this adapter as its listener.
	 */
	private VoicePlayer mVoicePlayer = VoicePlayer.getInstance();// 全局变量
	private String mPlayingFilepath = null;
	/**
	 * Used to walk the visible rows when voice animations start or stop, so it must be set before
	 * any playback.
	 */
	private PullAddHeadListView mListView;
	private LayoutInflater mLayoutInflater;
	private boolean editEnable = false; // 是否可编辑
	public boolean myscroll = false;
	private AsyncImageLoader imageLoader;//加载头像
	private SharedPreferences sharedPreferences;
	private String userId;
	
    public YuanneijiaoliuAdapter(Context context, List jllist, PullAddHeadListView jiaoliuRichListView, String bgcolor, List<String> imgsList) {
        this.imgsList = imgsList;
        mContext = context;
        this.bgcolor = bgcolor;
        sharedPreferences = mContext.getSharedPreferences("ELVIFEN_NEWAPP_SP", Context.MODE_PRIVATE);
        // setDatas overwrites this value; onClick compares tapped user ids against it.
        userId = sharedPreferences.getString("",null);
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mynjl = jllist;
        defaultLoadingDrawable = mContext.getResources().getDrawable(R.drawable.sample);
        mMaxSize = DisplayUtil.dip2px(mContext, 60f);
        mLeftMargin = DisplayUtil.dip2px(mContext, 3f);
        mVoicePlayer.setVoicePlayerListener(this); //语音播放
        imageLoader = new AsyncImageLoader(context);
        mListView = jiaoliuRichListView;
        // jllist must be non-null here, because setTimeArray reads its size.
        setTimeArray();
    }

	// 列表数目
	@Override
	public int getCount() {
		return this.mynjl.size();
	}

	@Override
	public Object getItem(int position) {
		return mynjl.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 刷新数据
	 */
	public void setDatas(String userId,List ynjls) {
	    this.userId = userId;
		// Playback and visible animations are stopped before the list is swapped. Time labels are
		// then recomputed before notifyDataSetChanged, so the next getView calls see the new
		// grouping.
		this.mVoicePlayer.cancel();
		this.stopAllAnimation();
		this.mynjl = ynjls;
		
		setTimeArray();//设置显示时间
		
		notifyDataSetChanged();
		editEnable = false;
		myscroll = false;
	}

	/**
	 * 停止语音
	 */
	public void stop() {
		// Any exception from cancelling or resetting icons is swallowed.
		try {
			this.mVoicePlayer.cancel();
			this.stopAllAnimation();
		} catch (Exception e) {
		}
	}

	/**
	 * 更换编辑状态
	 */
	public void setEditEnable(boolean enable) {
		editEnable = enable;
		notifyDataSetChanged();
	}

	/**
	 * 当前编辑状态
	 */
	public boolean isEditEnable() {
		return editEnable;
	}

	@Override
	public int getItemViewType(int position) {
		// Returns 1 when the sender matches the preference value and 0 otherwise. Because
		// getViewTypeCount reports two types, the list keeps a separate recycle pool for each
		// side, and getView can reuse convertView without checking its layout.
		int inttype = 0;
		Hashtable ht = (Hashtable) mynjl.get(position);
		String uid = ht.get("add_userid").toString();

		if (uid.equals(sharedPreferences.getString("", ""))) {
			inttype = 1;
		} else {
			inttype = 0;
		}

		return inttype;
	}

	public int getViewTypeCount() {
		return 2;
	}

	@SuppressLint("NewApi")
	private void makePopupWindow(final String value,View v){
	    
	    try{
            window = new PopupWindow(mContext);
            TextView contentView = new TextView(mContext);
            contentView.setGravity(Gravity.CENTER);
    
            contentView.setWidth(300);
            contentView.setText("  复制  ");
            contentView.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    ClipboardManager cbm = (ClipboardManager)mContext.getSystemService(Context.CLIPBOARD_SERVICE);  
                    cbm.setText(value); 
                    window.dismiss();
                }
            });
            mContext.getResources();
            contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    
            window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    
            window.setContentView(contentView);
            // With outside touches enabled, tapping elsewhere closes the popup.
            window.setOutsideTouchable(true);   //点击外部，可以消失
            
            
            int[] location = new int[2];
            v.getLocationOnScreen(location);
            window.showAsDropDown(v,17,0);
        }catch (Exception e) {
        }
	}
	
	// 画消息列表
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Hashtable htjl = (Hashtable) mynjl.get(position);
		ListViewItem listViewItem = null;
		View view = null;

		if (convertView != null) {
			view = convertView;
			listViewItem = (ListViewItem) view.getTag();
		} else {
			if (getItemViewType(position) == 1) {
				view = mLayoutInflater.inflate(R.layout.yuanneijiaoliu_item_r, null);
			} else {
				view = mLayoutInflater.inflate(R.layout.yuanneijiaoliu_item_l, null);
			}
			
			// The background color is applied only when a row is first inflated, and
			// Color.parseColor must accept the string.
			if (!StringUtils.isNull(bgcolor))
				view.setBackgroundColor(Color.parseColor(bgcolor));

			listViewItem = new ListViewItem();
			listViewItem.headView = (ImageView) view.findViewById(R.id.message_from_head);
			listViewItem.content = (TextView) view.findViewById(R.id.message_from_text);
			// Saves the layout's original params in the content tag, so a recycled row can restore
			// them after the long-message override below.
			listViewItem.content.setTag(listViewItem.content.getLayoutParams());
			//长按复制
			listViewItem.content.setOnLongClickListener(new View.OnLongClickListener() {
                
                @Override
                public boolean onLongClick(View v) {
                    
                    final String value = ((TextView)v).getText().toString();
                    makePopupWindow(value,v);
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });
			listViewItem.voiceWarpView = view.findViewById(R.id.message_from_voice_view);
			listViewItem.imageWarpView = (LinearLayout) view.findViewById(R.id.message_from_image_warp_view);
			listViewItem.voiceAnimIv = (ImageView) view.findViewById(R.id.message_from_voice_anim_view);
			listViewItem.voiceTv = (TextView) view.findViewById(R.id.message_from_voice_tv);
			listViewItem.delBtn = view.findViewById(R.id.del_btn);
			listViewItem.createTimeTv = (TextView) view.findViewById(R.id.time_tv);
			listViewItem.usernameTv = (TextView) view.findViewById(R.id.addname_tv);
			
			view.setTag(listViewItem);
		}
		
		// Stores the sender id on the avatar under the key R.id.about_body; onClick reads it back
		// with the same key.
		listViewItem.headView.setTag(R.id.about_body, htjl.get("add_userid").toString());
		listViewItem.headView.setOnClickListener(this);

		//头像随机
        Random rand = new Random();
        // Picks one of six background drawables at random on every bind, so an avatar's backdrop
        // can change when its row is rebound.
        int randomIndex = rand.nextInt(6);
        int[] colors = {R.drawable.contact1,R.drawable.contact2,R.drawable.contact3,R.drawable.contact4,R.drawable.contact5
                ,R.drawable.contact6};
		listViewItem.headView.setBackgroundResource(colors[randomIndex]);
		
		ImageUtils.setImageUrl2(listViewItem.headView, htjl.get("user_photo").toString(), imageLoader, 0);
        
		// showTime returns an empty string for rows that do not start a ten-minute group, and the
		// time view is then hidden.
		String showtime = this.showTime(position, htjl);
		if ("".equals(showtime)) {
		    listViewItem.createTimeTv.setVisibility(View.GONE);
		} else {
			listViewItem.createTimeTv.setVisibility(View.VISIBLE);
	        listViewItem.createTimeTv.setText(showtime);
		}
		listViewItem.usernameTv.setText(htjl.get("add_user").toString());
		listViewItem.usernameTv.setOnClickListener(this);
		listViewItem.usernameTv.setTag(htjl.get("add_userid").toString());
	    // The raw text goes through decode2 first and its result then through decode, giving a
	    // SpannableString.
	    SpannableString spannableString = UnicodeParser.decode(UnicodeParser.decode2(htjl.get("text").toString()), mContext);
	    // Messages of 100 or more characters get wrap_content params with 10px margins. Shorter
	    // ones get the saved original params back, undoing the override on a recycled row.
	    if (spannableString.length() >= 100) {
	        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
	                ViewGroup.LayoutParams.WRAP_CONTENT,
	                ViewGroup.LayoutParams.WRAP_CONTENT);
	        layoutParams.setMargins(10, 10, 10, 10);
	        
	        listViewItem.content.setLayoutParams(layoutParams);
	    } else if (listViewItem.content.getTag() != null) {
	        listViewItem.content.setLayoutParams((ViewGroup.LayoutParams) listViewItem.content.getTag());
	    }
	    listViewItem.content.setText(spannableString);
	    
	    // Visibility follows the raw text, not the decoded span.
	    if (htjl.get("text").toString().equals("")) {
			listViewItem.content.setVisibility(View.GONE);
		} else {
			listViewItem.content.setVisibility(View.VISIBLE);
		}

		// Clears thumbnails left over from the previous binding of a recycled row.
		listViewItem.imageWarpView.removeAllViews();
		List<String> images = new ArrayList<String>();
		String imageBasePath = Urls.IMAGE_BASE_PATH;
		// The images value is either an empty string or an ArrayList of Hashtables, each carrying
		// an imgsrc path relative to the base path.
		if (!htjl.get("images").toString().equals("")) {
			ArrayList imglist = (ArrayList) htjl.get("images");

			for (int i = 0; i < imglist.size(); i++) {
				Hashtable htimg = (Hashtable) imglist.get(i);
				String url = htimg.get("imgsrc").toString();

				images.add(imageBasePath + url);

				ImageView iv = new ImageView(mContext);
				iv.setLayoutParams(new ViewGroup.LayoutParams(DisplayUtil.dip2px(mContext, 45f), DisplayUtil.dip2px(mContext, 55f)));
				iv.setAdjustViewBounds(true);
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				iv.setOnClickListener(this);
				iv.setClickable(true);
				// Each thumbnail's id is set to its row position.
				iv.setId(position);
				iv.setImageDrawable(defaultLoadingDrawable);

				listViewItem.imageWarpView.addView(iv);

				// The cast works only after addView, because LinearLayout replaces plain
				// ViewGroup.LayoutParams with its own LinearLayout.LayoutParams when the child is
				// added.
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iv.getLayoutParams();
				params.leftMargin = mLeftMargin;

				ImageUtils.setImageUrl(iv, imageBasePath + url, imageLoader, R.drawable.sample);
			}

			// The row's full URL list is stored on the wrapper; onClick passes its toString to
			// getIndex.
			listViewItem.imageWarpView.setTag(images);
		}

		if (!htjl.get("embeds").toString().equals("")) {
			ArrayList embedslist = (ArrayList) htjl.get("embeds");
			// Only the first embed is used as the voice clip; its URL is the base path, then
			// embedsrc, then a fixed jsessionid query.
			if (embedslist.size() > 0) {
				//语音 
				String url = imageBasePath + ((Hashtable) embedslist.get(0)).get("embedsrc")	+ "?jsessionid=" + "5104wv4PPEa9BsIj7HuPRNOJEQ==6081";
				Logger.d("url===" + url);
				listViewItem.voiceWarpView.setTag(url);
				listViewItem.voiceWarpView.setVisibility(View.VISIBLE);
				listViewItem.voiceWarpView.setOnClickListener(this);
				
				// The sender id was stored in the name tag above; a match with the preference
				// value selects the right-facing icon.
				String s = listViewItem.usernameTv.getTag().toString();
				int kind = 0;
				if (s.equals(sharedPreferences.getString("", "")))
					kind = 1;

				if (kind == 1) {
					listViewItem.voiceAnimIv.setImageResource(R.drawable.chat_to_voice_icon_right);
				} else {
					listViewItem.voiceAnimIv.setImageResource(R.drawable.chat_to_voice_icon);
				}
			} else {
				// Hiding the view and clearing its tag and listener keeps a recycled row from
				// playing the previous message's clip.
				listViewItem.voiceWarpView.setVisibility(View.GONE);
				listViewItem.voiceWarpView.setTag(null);
				listViewItem.voiceWarpView.setOnClickListener(null);
			}
		} else {
			listViewItem.voiceWarpView.setVisibility(View.GONE);
			listViewItem.voiceWarpView.setTag(null);
			listViewItem.voiceWarpView.setOnClickListener(null);
		}
		return view;
	}

	/**
	 * Returns the first index i for which path contains imgsList[i], or -1 when none matches or an
	 * exception occurs. For example, a tag string "[base/a.jpg, base/b.jpg]" with imgsList
	 * ["base/b.jpg"] gives 0.
	 */
	private int getIndex(String path) {
		int ret = -1;
		try{
			for (int i = 0; i < imgsList.size(); i++) {
				Logger.d(path + "------------------" + imgsList.get(i).toString());
				if (path.indexOf(imgsList.get(i).toString()) >= 0) {
					ret = i;
					return ret;
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
			ret = -1;
		}
		
		return ret;
	}

	@Override
	public void onClick(View view) {
		//查看图片
		View v = (View) view.getParent();

		if (v != null && v.getId() == R.id.message_from_image_warp_view) {
			Intent i = new Intent(mContext, PhotoViewGalleryActivity.class);
			i.putExtra(PhotoViewGalleryActivity.URLS, (Serializable) imgsList);
			i.putExtra("myindex",""+ (getIndex(v.getTag().toString())));
			mContext.startActivity(i);
		}
		
		// Thumbnail ids are row positions, so a thumbnail tap normally falls through to default
		// here.
		switch (view.getId()) {
	    case R.id.message_from_head: // 头像点击
	        String id = (String) view.getTag(R.id.about_body);
	        
	        // The contact screen opens only when the tapped sender differs from userId.
	        if (!userId.equals(id)) {
	            Hashtable htuser = new Hashtable();
	            htuser.put("userid", id);
	            htuser.put("name", "");
	            Intent i = new Intent(mContext, TongxunluInfoActivity.class);
	            i.putExtra("ryinfo", htuser);
	            i.putExtra("userid", id);
	            mContext.startActivity(i);
	        }
	        break;
	    case R.id.addname_tv:
	    	// 用户名的标签直接保存用户ID
	    	String userid = (String) view.getTag();
	        
	        if (!userId.equals(userid)) {
	            Hashtable htu = new Hashtable();
	            htu.put("userid", userid);
	            htu.put("name", "");
	            Intent iuser = new Intent(mContext, TongxunluInfoActivity.class);
	            iuser.putExtra("ryinfo", htu);
	            iuser.putExtra("userid", userid);
	            mContext.startActivity(iuser);
	        }
	    	break;
        case R.id.message_from_voice_view: // 语音点击
            final String url = (String) view.getTag();
            // A row counts as playing when its icon holds an AnimationDrawable, which only
            // playAnimationByURL sets. A second tap therefore stops all animations and the player.
            if (isPlaying(view, url)) {
                stopAllAnimation();
                mVoicePlayer.cancel();
            } else {
                // fileDownloadComplete continues playback once the file is on disk.
                mAmrDownloader.downloadFile(url, this);
            }
            break;
	    default:
	        break;
	    }
	}

	private boolean isPlaying(final View view, final String url) {
		ImageView image = (ImageView) view.findViewById(R.id.message_from_voice_anim_view);

		Drawable d = image.getDrawable();
		if (d instanceof AnimationDrawable) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Resets the icon of the first visible row whose voice URL FileUtils.isSameFile matches with
	 * the given path, because player callbacks report a file path rather than the URL. With first
	 * 10 and last 14, len is 4, and child indexes 0 to 4 cover the five visible rows.
	 */
	private void stopAnimationByURL(final String url) {

		int first = mListView.getFirstVisiblePosition();
		int last = mListView.getLastVisiblePosition();
		int len = last - first;

		for (int i = 0; i <= len; i++) {
			View view = mListView.getChildAt(i);
			if (view != null) {
				ListViewItem item = (ListViewItem) view.getTag();
				if (item != null) {

					String voiceUrl = (String) item.voiceWarpView.getTag();
					if (voiceUrl != null && FileUtils.isSameFile(voiceUrl, url)) {

						String s = item.usernameTv.getTag().toString();
						int kind = 0;
						if (s.equals(sharedPreferences.getString("", "")))
							kind = 1;

						if (kind == 1) {
							item.voiceAnimIv.setImageResource(R.drawable.chat_to_voice_icon_right);
						} else {
							item.voiceAnimIv.setImageResource(R.drawable.chat_to_voice_icon);
						}

						return;
					}

				}
			}
		}
	}

	/**
	 * Resets the voice icon of every visible row to its still image, whatever its URL.
	 */
	private void stopAllAnimation() {

		int first = mListView.getFirstVisiblePosition();
		int last = mListView.getLastVisiblePosition();
		int len = last - first;

		for (int i = 0; i <= len; i++) {
			View view = mListView.getChildAt(i);
			if (view != null) {
				ListViewItem item = (ListViewItem) view.getTag();
				if (item != null) {

					String s = item.usernameTv.getTag().toString();
					int kind = 0;
					if (s.equals(sharedPreferences.getString("", "")))
						kind = 1;

					if (kind == 1) {
						item.voiceAnimIv.setImageResource(R.drawable.chat_to_voice_icon_right);
					} else {
						item.voiceAnimIv.setImageResource(R.drawable.chat_to_voice_icon);
					}
				}
			}
		}
	}

	/**
	 * Finds the visible row whose voice tag exactly equals the download URL, swaps in the
	 * side-appropriate animation drawable and starts it. The cast assumes both voice_animation
	 * resources inflate to AnimationDrawable.
	 */
	private void playAnimationByURL(String url) {
		int first = mListView.getFirstVisiblePosition();
		int last = mListView.getLastVisiblePosition();
		int len = last - first;

		for (int i = 0; i <= len; i++) {

			View view = mListView.getChildAt(i);
			if (view != null) {

				ListViewItem item = (ListViewItem) view.getTag();
				if (item != null) {

					String voiceUrl = (String) item.voiceWarpView.getTag();
					if (voiceUrl != null && url.equals(voiceUrl)) {

						String s = item.usernameTv.getTag().toString();
						int kind = 0;
						if (s.equals(sharedPreferences.getString("", "")))
							kind = 1;

						if (kind == 1) {
							item.voiceAnimIv.setImageResource(R.drawable.voice_animation_right);
						} else {
							item.voiceAnimIv.setImageResource(R.drawable.voice_animation);
						}

						AnimationDrawable d = (AnimationDrawable) item.voiceAnimIv.getDrawable();
						d.start();

						return;
					}
				}
			}
		}
	}

	@Override
	public void fileDownloadComplete(String url, String filepath) {
		Logger.d(url + "===" + filepath);
		// The animation starts before playback, so a fast completion callback still finds it and
		// resets it.
		playAnimationByURL(url);
		mVoicePlayer.play(filepath);
	}

	@Override
	public void fileDownloadFail(String url) {

	}

	/**
	 * 设置列表视图
	 */
	public void setListView(PullAddHeadListView jiaoliuRichListView) {
		this.mListView = jiaoliuRichListView;
	}

	@Override
	public void onCancel(String filepath) {
		stopAnimationByURL(filepath);
		mPlayingFilepath = null;
	}

	@Override
	public void onComplete(String filepath) {
		stopAnimationByURL(filepath);
		mPlayingFilepath = null;
	}

	@Override
	public void onError(String filepath) {
		stopAnimationByURL(filepath);
		mPlayingFilepath = null;
	}

	@Override
	public void onVolumeChange(float volume) {
	}


	// 表情处理
	private Html.ImageGetter emojiGetter = new Html.ImageGetter() {
		public Drawable getDrawable(String source) {
			// Resolves the source name to a drawable in the app package and scales its bounds by
			// 2.25, so a 20px-wide emoji is drawn 45px wide.
			int id = mContext.getResources().getIdentifier(source, "drawable", mContext.getPackageName());
			Drawable emoji = mContext.getResources().getDrawable(id);
			int w = (int) (emoji.getIntrinsicWidth() * 2.25);
			int h = (int) (emoji.getIntrinsicHeight() * 2.25);
			emoji.setBounds(0, 0, w, h);
			return emoji;
		}
	};

	
	//相隔时间大于10分钟显示
	public String showTime(int position, Hashtable ht) {
		// Returns add_time from index 5 up to 16 when position is in timearr; with a yyyy-MM-dd
		// HH:mm:ss value this leaves MM-dd HH:mm. A missing key or a short string yields an empty
		// string through the catch.
		String strreturn = "";
		try {
			for (int i = 0; i < timearr.size(); i++) {
				if (StringUtils.StrToInt(String.valueOf(timearr.get(i))) == position)
					strreturn = ht.get("add_time").toString().substring(5, 16);
			}
		} catch (Exception e) {
			strreturn = "";
		}

		return strreturn;
	}

	/**
	 * Positions, stored as Integers, of the rows that show a time label.
	 */
	private ArrayList timearr = new ArrayList();

	public void setTimeArray() {
		// Row 0 is always labelled. A later row is labelled when its time is strictly more than
		// 600000 ms after the last labelled row. For example, if row 0 has time T, a row at T plus
		// 5 minutes gets no label, a row at T plus 11 minutes does, and the next threshold becomes
		// T plus 21 minutes.
		long nextLabelTime, rowTime;
		timearr = new ArrayList();
		if (mynjl.size() > 0) {
			nextLabelTime = DateFormat.getS(((Hashtable) mynjl.get(0)).get("add_time").toString());
			timearr.add(0);

			nextLabelTime = nextLabelTime + 600000L;
			for (int i = 0; i < mynjl.size(); i++) {
				rowTime = DateFormat.getS(((Hashtable) mynjl.get(i)).get("add_time").toString());
				if (rowTime > nextLabelTime) {
					timearr.add(i);
					nextLabelTime = rowTime + 600000L;
				}
			}
		}
	}
	
    /**
     * Static row holder stored in each row's tag. The voice and icon helpers read it back from the
     * list's visible children.
     */
    static class ListViewItem {
        public ImageView  headView;
        public LinearLayout imageWarpView;
        public View voiceWarpView;
        public ImageView  voiceAnimIv;
        public TextView   voiceTv;
        public TextView   usernameTv;
        public TextView   createTimeTv;
        public View       delBtn;
        public TextView content;
    }

}
