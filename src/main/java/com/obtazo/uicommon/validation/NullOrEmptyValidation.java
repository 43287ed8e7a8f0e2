package com.obtazo.uicommon.validation;

import android.content.Context;
import android.text.TextUtils;

public class NullOrEmptyValidation extends ValidationExecutor {
			
	public NullOrEmptyValidation(Context context,String errorMessage) {
		super(context,errorMessage);
	}

	@Override
	public boolean doValidate(Context context,String text) {
		// Trimming first makes whitespace-only input fail; null text fails too.
		return text != null && !TextUtils.isEmpty(text.trim());
	}
	
}
