/*
 * Chains empty, length and email rules onto one field and checks them on every text change. It
 * then feeds the field texts that each break one rule and reads the field's error.
 */
package com.obtazo.uicommon.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;

import com.obtazo.consolidator.AppTestSupport;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class EditTextValidatorTest extends AppTestSupport {
    @Test
    public void eachRuleShowsItsMessageOnABadField() {
        Context context = RuntimeEnvironment.getApplication();
        EditText field = new EditText(context);
        EditTextValidator validator = new EditTextValidator(context, field)
                .addExecutor(new NullOrEmptyValidation(context, "empty"))
                .addExecutor(null)
                .addExecutor(new CharacterLengthValidation(context, "length", 12, 3))
                .addExecutor(new EmailValidation(context, "email"))
                .executeOnTextChanged();
        // Rules run in order: "   " counts as empty, and "name.example" (12 characters) passes the
        // length rule but fails the email rule.
        String[][] cases = {{"   ", "empty"}, {"ab", "length"}, {"name@example.com", "length"}, {"name.example", "email"}, {"a@b.co", null}};
        for (String[] c : cases) {
            field.setError(null);
            field.setText(c[0]);
            assertEquals(c[0], c[1], field.getError() == null ? null : field.getError().toString());
        }
        assertTrue(validator.validate());
        field.setText("");
        assertEquals("empty", String.valueOf(field.getError()));
        assertFalse(new NullOrEmptyValidation(context, "empty").doValidate(context, null));
    }
}
