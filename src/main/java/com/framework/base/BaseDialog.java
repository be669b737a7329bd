/*
 * A Dialog subclass that only passes its context and theme resource id on to Dialog.
 */
package com.framework.base;

import android.app.Dialog;
import android.content.Context;

public class BaseDialog extends Dialog {

	public BaseDialog(Context context, int themeResId) {
		super(context, themeResId);
	}
}
