/*
 * Lets the user tick several options for one member-info field and returns the choice to the
 * caller. onCreate reads the extras first, because getView builds the checkboxes from groupId (the
 * option source) and id (the preselected tags). Each option string from XyhUtil.getInfo is split
 * on '#' into a tag and a label. Checkbox listeners keep two parallel lists of checked tags and
 * labels. Save joins them into selectTag and selectInfo and returns them through setResult.
 */
package com.garravio.brinotra.vipcard.xyh;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.SystemInfoUtil;
import com.garravio.brinotra.util.app.XyhUtil;
import com.garravio.brinotra.widget.header.Header;

import java.util.ArrayList;
import java.util.List;

/** 编辑会员信息多选 */
public class ModifyVipCardInfoItem extends BaseActivity implements View.OnClickListener {

	private Header header;
	private int groupId = -1;
	private int modifyTag = -1;
	private String id = "-1";

	/**
	 * Only chooses the header title: fill-in when true, modify otherwise.
	 */
	private boolean isFirst = false;

	private LinearLayout checkboxLin;

	private String selectTag = "";
	private String selectInfo = "";

	/**
	 * Kept in step by the checkbox listeners; remove(Object) drops the first equal entry, so two
	 * options with the same label share one entry in selectInfoList.
	 */
	List<String> selectTagList = new ArrayList<String>();
	List<String> selectInfoList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_vip_card_info_item);
		isFirst = getIntent().getBooleanExtra("isFirst", false);
		id = getIntent().getStringExtra("id");
		groupId = getIntent().getIntExtra("groupId", -1);
		modifyTag = getIntent().getIntExtra("tag", -1);
		getView();
		setOnClickListener();
	}

	private void getView() {
		header = (Header) findViewById(R.id.header);
		if (isFirst) {
			header.setHeaderText("填写会员信息");
		} else {
			header.setHeaderText("修改会员信息");
		}
		header.setRightText("保存");
		checkboxLin = (LinearLayout) findViewById(R.id.checkbox_lin);
		checkboxLin.setVisibility(View.VISIBLE);
		setCheckBoxId(groupId, id);
	}

	private void setOnClickListener() {
		header.setLeftClickListener(this);
		header.setRightClickListener(this);
	}

	@Override
	public void onClick(View v) {
		SystemInfoUtil.closeBoard(ModifyVipCardInfoItem.this);
		if (v.getId() == R.id.new_share) {
			submit();
		} else if (v.getId() == R.id.new_back) {
			finish();
		}
	}

	/** 确认修改 */
	private void submit() {
		getCheckBoxSelect();
		submitCheckBox();
	}

	/** 多选框提交数据 */
	private void submitCheckBox() {
		// Both strings are empty when nothing is ticked, so the screen stays open with a hint.
		if (TextUtils.isEmpty(selectTag) || TextUtils.isEmpty(selectInfo)) {
			Toast.makeText(ModifyVipCardInfoItem.this, "请至少选择一项", Toast.LENGTH_SHORT).show();
		} else {
			Intent dataIntent = new Intent();
			// Without a groupId extra the result intent carries no data.
			if (groupId != -1) {
				dataIntent.putExtra("info", selectInfo);
				dataIntent.putExtra("tag", selectTag);
			}
			Common.println("selectTag:" + selectTag);
			Common.println("selectInfo:" + selectInfo);
			// The caller's "tag" extra becomes the result code; if it is missing the code is -1,
			// the same value as RESULT_OK.
			setResult(modifyTag, dataIntent);
			finish();
		}
	}

	/**
	 * 设置多选框
	 */
	private void setCheckBoxId(int checkBoxId, String ids) {
		List<String> list = XyhUtil.getInfo(checkBoxId);
		for (int i = 0; i < list.size(); i++) {
			final View raidoView = LayoutInflater.from(ModifyVipCardInfoItem.this).inflate(R.layout.modify_vip_card_info_dialog_item, null);
			final RadioButton radio = (RadioButton) raidoView.findViewById(R.id.radio);
			final CheckBox cb = (CheckBox) raidoView.findViewById(R.id.checkbox);
			radio.setVisibility(View.GONE);
			cb.setVisibility(View.VISIBLE);
			// s[0] is the value stored as the tag and s[1] the visible label; an entry without '#'
			// makes s[1] throw.
			final String[] s = list.get(i).split("#");
			cb.setTag(s[0]);
			cb.setText(s[1]);
			checkboxLin.addView(raidoView);
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						selectTagList.add(cb.getTag().toString());
						selectInfoList.add(cb.getText().toString());
					} else {
						selectTagList.remove(cb.getTag().toString());
						selectInfoList.remove(cb.getText().toString());
					}
				}
			});
			// Runs after the listener is attached, so pre-ticked options also enter the selection
			// lists and are returned on save.
			setCheckBoxSelect(cb, cb.getTag().toString(), cb.getText().toString(), ids);
		}
	}

	/** 多选框设置已经选中的 */
	private void setCheckBoxSelect(CheckBox cb, String id, String info, String ids) {
		// ids holds tags separated by ';'; for "3;7", the options tagged 3 and 7 start ticked. An
		// empty value ticks nothing.
		if (!TextUtils.isEmpty(ids)) {
			String[] str = ids.split(";");
			for (int i = 0; i < str.length; i++) {
				if (id.equals(str[i])) {
					cb.setChecked(true);
					cb.setTag(id);
					cb.setText(info);
				}
			}
		}
	}

	/** 多选框组装选中的 */
	private void getCheckBoxSelect() {
		// Appends to the existing field values; with tags [3, 7] and labels [A, B], the results
		// are "3;7" and "A,B".
		for (int i = 0; i < selectTagList.size(); i++) {
			if (i == selectTagList.size() - 1) {
				selectTag += selectTagList.get(i);
			} else {
				selectTag += selectTagList.get(i) + ";";
			}
		}
		for (int i = 0; i < selectInfoList.size(); i++) {
			if (i == selectInfoList.size() - 1) {
				selectInfo += selectInfoList.get(i);
			} else {
				selectInfo += selectInfoList.get(i) + ",";
			}
		}
	}

}
