package com.selnorex.ui.widget.custom;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.selnorex.ui.widget.toast.ToastBlack;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CountEditText extends EditText {

	/**
	 * Shared by every watcher this view has added, so the latest setMaxInputLength call sets the
	 * message for all of them.
	 */
	private String mTips;
	private Context mContext;
	
	public CountEditText(Context context) {
		super(context);
		mContext=context;
	}

	public CountEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext=context;
	}

	public CountEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext=context;
	}
	
	/**
	 	类型的长度控制 ：
			abc 3个长度
			中文 2个长度
			例如：说明最大长度为50，
			那么英文内容最长允许50个字符，
			中文最长允许25个汉字，另外可以混合输入最大50个长度
	 */
	public void setMaxInputLength(final String tips,final int maxLength,final int tipLength) {
		mTips=tips;
		addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence text, int start, int before,
					int count) {
				// A maxLength of 0 turns the check off.
				if (maxLength != 0) {
					int wordCount = 0;
					// Counts the whole current text, not just the changed range, so the check also
					// covers pasted text.
					String input=getText().toString();
					for (int i = 0; i < input.length(); i++) {
						if(isChinese(input.charAt(i))){
							wordCount+=2;
						}else{
							wordCount++;
						}
					}
					// Example with maxLength 5: "abcd" plus "中" counts 4+2=6, so the text goes
					// back to "abcd". tipLength only appears in the toast.
					if (wordCount > maxLength) {
						// Cuts the final char of the text, which is not always the one just typed
						// if the cursor was mid-text.
						input = input.substring(0, input.length()-1);
						// setText re-enters this watcher, so text still over the limit is trimmed
						// again, one char per pass.
						CountEditText.this.setText(input);
						CountEditText.this.setSelection(getText().toString().length());
						ToastBlack.showText(mContext, "抱歉，"+mTips+"最大长度为"+tipLength+"位",false);
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable edit) {}
		});
	}

	/**
	 * Tests one char against the CJK range; the pattern is recompiled on every call.
	 */
	private boolean isChinese(char c) {
		Pattern p = Pattern.compile("[\u4e00-\u9fa5]+");
		Matcher result = p.matcher(String.valueOf(c));
		if(result.matches()){
			return true;
		}else{
			return false;
		}
	}
	
	public void setMaxInputLength(final String tips,final int maxLength) {
		mTips=tips;
		addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence text, int start, int before,
					int count) {
				if (maxLength != 0) {
					String input=getText().toString();
					// Here the count is the plain String length, so "中" and "a" each count 1.
					int currentWordCount = input.length();
					if (currentWordCount > maxLength) {
						input = input.substring(0, input.length()-1);
						CountEditText.this.setText(input);
						CountEditText.this.setSelection(getText().toString().length());
						ToastBlack.showText(mContext, "抱歉，"+mTips+"最大长度为"+maxLength+"位",false);
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable edit) {}
		});
	}
}
