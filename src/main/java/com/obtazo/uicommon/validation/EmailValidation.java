package com.obtazo.uicommon.validation;

import android.content.Context;
import android.util.Patterns;

public class EmailValidation extends ValidationExecutor {

	public EmailValidation(Context context,String errorMessage) {
		super(context,errorMessage);
	}

	@Override
	public boolean doValidate(Context context,String text) {
		// The whole text must be one address, e.g. "name@example.com".
		return Patterns.EMAIL_ADDRESS.matcher(text).matches();
	}

}
