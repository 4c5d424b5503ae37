/*
 * Search title bar from an inflated layout with a tappable search text, an editable field, a voice
 * icon, left and right containers and a divider line. Callbacks come through two single-method
 * interfaces and are wired to the views when their setters run. Each text setter makes its view
 * visible as it fills it.
 */
package com.garravio.brinotra.widget.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;

public class SearchHeader extends LinearLayout {

	private TextView searchText;
	private EditText searchEdit;
	private LinearLayout rightLin;
	private TextView rightText;
	private LinearLayout leftLin;
	private ImageView search;
	private ImageView voice;
	private View line;
	private View view;
	/**
	 * These stay null until the matching setter runs; the click handlers are attached only then.
	 */
	private searchClickLinstener onSearchClickLinstener = null;
	private voiceClickLinstener onVoiceClickLinstener = null;

	public SearchHeader(Context context, AttributeSet attrs) {
		super(context, attrs);

		view = LayoutInflater.from(context).inflate(R.layout.search_title, null);
		searchText = (TextView) view.findViewById(R.id.new_text);
		searchEdit = (EditText) view.findViewById(R.id.new_edit);
		rightLin = (LinearLayout) view.findViewById(R.id.search_right);
		leftLin = (LinearLayout) view.findViewById(R.id.new_back);
		rightText = (TextView) view.findViewById(R.id.search_right_text);
		search = (ImageView) view.findViewById(R.id.search_search);
		voice = (ImageView) view.findViewById(R.id.new_voice);
		line = view.findViewById(R.id.red_line);
		addView(view);
	}

	/**
	 * 设置搜索事件
	 */
	public void setSearchClickListener(searchClickLinstener linstener) {
		// The search icon and the search text both fire the same callback, so the text acts as a
		// search button.
		onSearchClickLinstener = linstener;
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSearchClickLinstener.collback();
			}
		});

		searchText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSearchClickLinstener.collback();
			}
		});

	};

	/**
	 * 设置语音事件
	 */
	public void setVoiceClickListener(voiceClickLinstener linstener) {
		onVoiceClickLinstener = linstener;
		// Only the voice icon triggers this callback.
		voice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onVoiceClickLinstener.collback();
			}
		});

	};

	/**
	 * 设置左侧按钮
	 */
	public void setLeftVisibility(int visibility) {
		// Takes a View visibility constant such as VISIBLE or GONE.
		leftLin.setVisibility(visibility);
	};

	/**
	 * 设置右侧按钮
	 */
	public void setRightVisibility(int visibility) {
		rightLin.setVisibility(visibility);
	};

	/**
	 * 去掉线
	 */
	public void setLineGone() {
		// GONE removes the line and its space.
		line.setVisibility(View.GONE);
	};

	/**
	 * 设置右侧点击事件
	 * 
	 * @param listener
	 */
	public void setRightClickListener(View.OnClickListener listener) {
		rightLin.setOnClickListener(listener);
	}

	/**
	 * 设置左侧点击事件
	 * 
	 * @param listener
	 */
	public void setLeftClickListener(View.OnClickListener listener) {
		leftLin.setOnClickListener(listener);
	}

	// 点击搜索接口
	public interface searchClickLinstener {
		public void collback();
	}

	// 点击语音接口
	public interface voiceClickLinstener {
		public void collback();
	}

	/**
	 * 设置搜索text提示
	 * 
	 * @param hintStr
	 */
	public void setSearchTextHint(String hintStr) {
		// Shows the text view but leaves the edit field as it was; the two are set separately.
		searchText.setVisibility(VISIBLE);
		searchText.setHint(hintStr);
	}

	/**
	 * 设置搜索text
	 * 
	 * @param textStr
	 */
	public void setSearchText(String textStr) {
		searchText.setVisibility(VISIBLE);
		searchText.setText(textStr);
	}

	/**
	 * 得到搜索text中的内容
	 */
	public String getSearchText() {
		// Reads only the text view, never what was typed in the edit field.
		return searchText.getText().toString();
	}

	/**
	 * 设置搜索edit提示
	 * 
	 * @param hintStr
	 */
	public void setSearchEditHint(String hintStr) {
		// Shows the edit field with a hint; the text view is left as it is.
		searchEdit.setVisibility(VISIBLE);
		searchEdit.setHint(hintStr);
	}

	/**
	 * 设置搜索edit
	 * 
	 * @param textStr
	 */
	public void setSearchEdit(String textStr) {
		searchEdit.setVisibility(VISIBLE);
		searchEdit.setText(textStr);
	}

	/**
	 * 设置右标题字体
	 * 
	 * @param rightString
	 */
	public void setRightText(String rightString) {
		// Shows the right container but does not change the visibility of the text inside it.
		rightLin.setVisibility(View.VISIBLE);
		rightText.setText(rightString);
	}
}
