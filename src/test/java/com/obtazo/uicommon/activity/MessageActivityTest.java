/*
 * Builds the message screen through Robolectric with a title and a message in its launch intent.
 * It then checks that the title view and the content view show exactly those two extras.
 */
package com.obtazo.uicommon.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.obtazo.commonandroid.R;
import com.obtazo.consolidator.AppTestSupport;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Message screen: the title and message of its extras. */
public class MessageActivityTest extends AppTestSupport {
    @Test
    public void showsTheTitleAndMessageOfItsExtras() {
        // setup() takes the activity through create, start and resume, so its views are filled
        // before findViewById reads them.
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class, new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class)
                .putExtra(MessageActivity.KEY_NOTIFICATION_TITLE, "News").putExtra(MessageActivity.KEY_NOTIFICATION_MESSAGE, "Hello there")).setup().get();
        assertEquals("News", ((TextView) activity.findViewById(R.id.textTitle)).getText().toString());
        assertEquals("Hello there", ((TextView) activity.findViewById(R.id.textContent)).getText().toString());
    }
}
