/*
 * Builds the scoring-row adapter for a ClassManagementInfoAddActivity from its launch extras and
 * attaches it to the screen's list. create needs the screen's layout to be set and scoreType to be
 * assigned first.
 */
package com.elvifen.eduapp.activity;

import com.elvifen.eduapp.R;
import com.elvifen.eduapp.adapter.ClassManagementAddAdapter;
import com.elvifen.eduapp.ui.LinearLayoutForListView;

import java.util.List;
import java.util.Map;

/**
 * 班级常规录入的评分行：按 ClassManagementInfoAddActivity 收到的各项（"newsList"，每行两项）和评分方式（"p1"）
 * 建 ClassManagementAddAdapter，放进它的 lf_cg 列表。提交时该界面读这个 adapter 的 list_c1 / list_b1。
 */
class ClassManagementAdapterHolder {
	private final ClassManagementInfoAddActivity screen;

	ClassManagementAdapterHolder(ClassManagementInfoAddActivity screen) {
		this.screen = screen;
	}

	@SuppressWarnings("unchecked")
	ClassManagementAddAdapter create() {
		// Unchecked cast of the serialized extra; a missing extra passes null.
		List<Map<String, String>> items = (List<Map<String, String>>) screen.getIntent().getSerializableExtra("newsList");
		ClassManagementAddAdapter adapter = new ClassManagementAddAdapter(screen, items, screen.scoreType);
		((LinearLayoutForListView) screen.findViewById(R.id.lf_cg)).setAdapter(adapter);
		return adapter;
	}
}
