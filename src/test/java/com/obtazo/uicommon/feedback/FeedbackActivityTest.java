/*
 * Runs the feedback list, ticket form and ticket detail screens against a local help desk HTTP
 * server. The server is started once for the class on the port taken from the helpdesk.url
 * property and lives for every test. Tests seed tickets and notes through call, build each screen
 * with Robolectric from the recorded intent, and use waitFor until background requests show in the
 * views. Each test that stores tickets uses its own email address. A volatile flag lets one test
 * make the server refuse ticket updates, and the server's error-report list is read to count
 * reports.
 */
package com.obtazo.uicommon.feedback;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obtazo.commonandroid.Freshdesk.FreshdeskHelper;
import com.obtazo.commonandroid.Freshdesk.TicketEntity;
import com.obtazo.commonandroid.R;
import com.obtazo.consolidator.AppTestSupport;
import com.obtazo.consolidator.MainApplication;
import com.obtazo.consolidator.log.LoggerManager;
import com.obtazo.consolidator.utility.CommonUtility;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.time.Duration;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.imageio.ImageIO;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import standin.helpdesk.HelpDeskServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Feedback as a user goes through it, against the help desk stand-in on the port that the tests' helpdesk.url names. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedbackActivityTest extends AppTestSupport {
    /**
     * One client is shared by every call. It talks to the server directly, not through the app's
     * own requests.
     */
    private static final OkHttpClient HTTP = new OkHttpClient();
    /**
     * Started in startDesk before the first test and stopped in stopDesk after the last.
     */
    private static HelpDeskServer desk;
    /** While set, the help desk answers a ticket's update with a server error. */
    private static volatile boolean failUpdates;
    private final Application app = RuntimeEnvironment.getApplication();

    /** The app reads helpdesk.url, errorreport.url and translator.url once per run: the settings name one fixed port. */
    @BeforeClass
    public static void startDesk() throws IOException {
        // The server reads failUpdates on its own request threads while the test thread sets it,
        // hence the volatile flag. Only PUT is refused, so creating a ticket by POST still
        // succeeds while its update fails.
        desk = new HelpDeskServer(URI.create(System.getProperty("helpdesk.url")).getPort()) {
            @Override
            public synchronized Response serve(IHTTPSession s) {
                if (!failUpdates || s.getMethod() != Method.PUT) return super.serve(s);
                Response r = newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "application/json", "{}");
                r.closeConnection(true); // its body is left unread
                return r;
            }
        };
        desk.start();
    }

    @AfterClass
    public static void stopDesk() {
        desk.stop();
    }

    @Test
    public void listShowsStatusesAndPagesByTheLinkHeader() throws Exception {
        // This ticket has no group_id, unlike those that ticket() builds, so it belongs to another
        // group.
        call("/api/v2/tickets", "{\"email\":\"list@example.com\",\"subject\":\"Other group\",\"description\":\"d\"}");
        // The status follows 2 + i % 4, so ticket 31 gets 2 + 3 = 5 and shows as Closed.
        for (int i = 1; i <= 31; i++) call("/api/v2/tickets", ticket("list@example.com", "Ticket " + i, 2 + i % 4));
        FeedbackActivity list = openList("list@example.com");
        RecyclerView rows = list.findViewById(R.id.lstTicket);
        // The first page holds 30 rows and starts with ticket 31, so the list runs newest first.
        waitFor(() -> "Ticket 31".equals(text(rows, 0, R.id.txtSubject)) && rows.getAdapter().getItemCount() == 30);
        assertEquals("Closed", text(rows, 0, R.id.txtStatus));
        ImageView icon = rows.getLayoutManager().findViewByPosition(0).findViewById(R.id.imgIcon);
        assertEquals(R.mipmap.common_closed, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // Scrolling to the end loads the page the link header names; the ticket of another group stays out.
        rows.scrollBy(0, 100000);
        // The 31st row, ticket 1, only arrives once the second page is loaded.
        waitFor(() -> scrollTo(rows, 30) && rows.getAdapter().getItemCount() == 31 && "Ticket 1".equals(text(rows, 30, R.id.txtSubject)));
        // Refresh starts again from the first page.
        call("/api/v2/tickets", ticket("list@example.com", "Ticket 32", 3));
        // onRefresh is called directly. With 32 tickets in the group, the reloaded first page
        // again holds 30 rows, now led by ticket 32, whose status 3 shows as Pending.
        list.onRefresh();
        waitFor(() -> scrollTo(rows, 0) && "Ticket 32".equals(text(rows, 0, R.id.txtSubject)) && rows.getAdapter().getItemCount() == 30);
        assertEquals("Pending", text(rows, 0, R.id.txtStatus));
    }

    @Test
    public void unknownStatusShowsNoTextAndTheOpenIcon() {
        // Status 6 lies outside the statuses the entity maps, so it yields an empty label and the
        // open icon.
        TicketEntity ticket = new Gson().fromJson("{\"status\":6}", TicketEntity.class);
        assertEquals("", ticket.getDisplayedStatus(app));
        assertEquals(R.mipmap.common_open, ticket.getStatusIconResId());
    }

    @Test
    public void createSendsTheTranslatedMessageWithScreenshotAndLogThenTheListReloads() throws Exception {
        // Each test has new folders: the log starts again there, as at the app's start.
        ReflectionHelpers.setStaticField(LoggerManager.class, "logger", null);
        LoggerManager.getInst(MainApplication.class, app);
        FeedbackActivity list = openList(null);
        // Robolectric only records started intents, so each next screen is built by hand from the
        // recorded intent.
        shadowOf(list).clickMenuItem(R.id.action_create_feedback);
        Intent formIntent = shadowOf(app).getNextStartedActivity();
        CreateTicketActivity form = Robolectric.buildActivity(CreateTicketActivity.class, formIntent).setup().get();
        fill(form, "ann@example.com", "Ann", "Hallo", "Die App stuerzt beim Start ab.");
        form.findViewById(R.id.btnAttach).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        // The attach button starts a chooser, and the image picker intent sits inside it as
        // EXTRA_INTENT.
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT + " image/*", pick.getAction() + " " + pick.getType());
        File shot = new File(app.getCacheDir(), "shot.png");
        // An 8×8 PNG is written to the cache folder and returned as the picker's result. After
        // that the attach button is hidden.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", shot);
        shadowOf(form).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(shot)));
        assertEquals(View.GONE, form.findViewById(R.id.btnAttach).getVisibility());

        shadowOf(form).clickMenuItem(R.id.action_send_feedback);
        waitFor(() -> form.findViewById(R.id.wrapperResult).getVisibility() == View.VISIBLE);
        // The ticket id comes from a search by email on the server, and then the full ticket is
        // read by that id.
        JsonObject sent = call("/api/v2/tickets/" + call("/api/v2/tickets?email=ann@example.com", null).getAsJsonArray()
                .get(0).getAsJsonObject().get("id").getAsLong(), null).getAsJsonObject();
        assertEquals("Hallo", sent.get("subject").getAsString());
        // The description joins, with <br /> breaks, a 94-dash rule, the original title and
        // message, another rule, and the translated copy. Here the translated copy equals the
        // original.
        String line = "-".repeat(94), message = "Message: Die App stuerzt beim Start ab.";
        assertEquals(String.join("<br />", line, "Original:", "Title: Hallo", message, line, "Translated:", "Title: Hallo", message),
                sent.get("description").getAsString());
        // A TreeSet sorts the names, so the check does not depend on upload order.
        Set<String> attachments = new TreeSet<>();
        sent.getAsJsonArray("attachments").forEach(a -> attachments.add(a.getAsJsonObject().get("name").getAsString()));
        assertEquals("[log.zip, shot.png]", attachments.toString());
        assertEquals("[\"DriveSpan\",\"Android\"]", sent.get("tags").toString());

        waitFor(form::isFinishing);
        // The form's result is handed to the list by hand. That result makes the list reload and
        // show the new ticket at the top as Open.
        shadowOf(list).receiveResult(formIntent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        RecyclerView rows = list.findViewById(R.id.lstTicket);
        waitFor(() -> "Hallo".equals(text(rows, 0, R.id.txtSubject)));
        assertEquals("Open", text(rows, 0, R.id.txtStatus));
    }

    @Test
    public void aTicketWhoseUpdateFailsIsStillShownAsSent() throws Exception {
        CreateTicketActivity form = Robolectric.buildActivity(CreateTicketActivity.class).setup().get();
        fill(form, "udo@example.com", "Udo", "Sync", "The app stops when syncing.");
        // Clearing the toast record keeps an earlier toast from ending the wait below.
        ShadowToast.reset();
        failUpdates = true;
        // finally resets the flag, so a failed wait cannot leave the server refusing updates for
        // later tests.
        try {
            shadowOf(form).clickMenuItem(R.id.action_send_feedback);
            waitFor(() -> form.findViewById(R.id.wrapperResult).getVisibility() == View.VISIBLE || ShadowToast.getTextOfLatestToast() != null);
        } finally {
            failUpdates = false;
        }
        // Even though the update PUT failed, the form shows its result panel and the server holds
        // exactly one ticket for the address.
        assertEquals(View.VISIBLE, form.findViewById(R.id.wrapperResult).getVisibility());
        assertEquals(1, call("/api/v2/tickets?email=udo@example.com", null).getAsJsonArray().size());
    }

    @Test
    public void formRefusesEmptyFieldsAndShortMessages() throws Exception {
        CreateTicketActivity form = Robolectric.buildActivity(CreateTicketActivity.class).setup().get();
        shadowOf(form).clickMenuItem(R.id.action_send_feedback);
        assertEquals("Please enter a valid email address.", error(form, R.id.edit_email_address));
        assertEquals("Please enter your name.", error(form, R.id.edit_username));
        assertEquals("Please enter a subject.", error(form, R.id.edit_subject));
        assertEquals("Please enter a message.", error(form, R.id.edit_content));
        fill(form, "short@example.com", "Bo", "Sync", "Nineteen characters");
        shadowOf(form).clickMenuItem(R.id.action_send_feedback);
        // "Nineteen characters" is 8 + 1 + 10 = 19 characters, one below the minimum of 20.
        assertEquals("The message must have at least 20 characters.", error(form, R.id.edit_content));
        // A second of idling gives any send time to run. The form must still show its main panel,
        // and the server must hold no ticket for the address.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, form.findViewById(R.id.wrapperMain).getVisibility());
        assertEquals(0, call("/api/v2/tickets?email=short@example.com", null).getAsJsonArray().size());
    }

    @Test
    public void detailShowsEveryPageOfTheConversationAndAddsAReply() throws Exception {
        // ticket() posts with status 2. The id in the server's answer then addresses the notes and
        // the conversation pages.
        long id = call("/api/v2/tickets", ticket("detail@example.com", "Broken sync", 2)).getAsJsonObject().get("id").getAsLong();
        for (int i = 1; i <= 31; i++) call("/api/v2/tickets/" + id + "/notes", "{\"body\":\"Answer " + i + "\",\"private\":false}");
        call("/api/v2/tickets/" + id + "/notes", "{\"body\":\"Agents only\"}");
        FeedbackActivity list = openList("detail@example.com");
        RecyclerView tickets = list.findViewById(R.id.lstTicket);
        waitFor(() -> "Broken sync".equals(text(tickets, 0, R.id.txtSubject)));
        tickets.getLayoutManager().findViewByPosition(0).performClick();
        TicketDetailActivity detail = Robolectric.buildActivity(TicketDetailActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        RecyclerView rows = detail.findViewById(R.id.lstConversation);
        // The description, then the 31 public notes over two pages; the private one stays out.
        waitFor(() -> rows.getAdapter().getItemCount() == 32 && "About Broken sync".equals(text(rows, 0, R.id.txtBody)));

        EditText reply = detail.findViewById(R.id.edit_content);
        // "Too short" has 9 characters, below the 20-character minimum, so the reply is refused
        // and nothing is added.
        reply.setText("Too short");
        detail.findViewById(R.id.btnSend).performClick();
        assertEquals("The message must have at least 20 characters.", String.valueOf(reply.getError()));
        reply.setText("Thanks, it works again after the update.");
        detail.findViewById(R.id.btnSend).performClick();
        // The sent reply becomes row 32, the 33rd row, and the field is emptied. On the server it
        // is the last entry of conversation page 2.
        waitFor(() -> rows.getAdapter().getItemCount() == 33 && reply.getText().length() == 0);
        waitFor(() -> scrollTo(rows, 32) && "Thanks, it works again after the update.".equals(text(rows, 32, R.id.txtBody)));
        JsonArray notes = call("/api/v2/tickets/" + id + "/conversations?page=2", null).getAsJsonArray();
        assertEquals("Thanks, it works again after the update.", notes.get(notes.size() - 1).getAsJsonObject().get("body").getAsString());
    }

    @Test
    public void badRequestPostsOneErrorReportADay() throws Exception {
        // Name and email are saved before the form opens, as for a user who has sent feedback
        // before.
        FreshdeskHelper.getInstance().saveNameEmailSubjectToPrefs(app, "Eve", "eve@example.com", "");
        CreateTicketActivity form = Robolectric.buildActivity(CreateTicketActivity.class).setup().get();
        // The help desk takes subjects of up to 255 characters; the form doesn't limit them.
        fill(form, "eve@example.com", "Eve", "s".repeat(256), "The app stops when syncing.");
        int reports = desk.getErrorReports().size();
        // The form is sent twice and each send ends with the failure toast. The server's report
        // count still rises by one only.
        for (int i = 0; i < 2; i++) {
            ShadowToast.reset();
            shadowOf(form).clickMenuItem(R.id.action_send_feedback);
            waitFor(() -> "The ticket could not be sent.".equals(ShadowToast.getTextOfLatestToast()));
        }
        List<String> sent = desk.getErrorReports();
        assertEquals(reports + 1, sent.size());
        JsonObject report = new JsonParser().parse(sent.get(reports)).getAsJsonObject();
        // The report carries code 1400 and, as data, the sender, the help desk's 400 and its error
        // body. The form stays on its main panel.
        assertEquals(1400, report.get("code").getAsInt());
        assertEquals("{\"sender\":\"eve@example.com\",\"freshdesk_error_code\":400,\"freshdesk_error_info\":{\"description\":\"Validation failed\"}}",
                report.get("data").toString());
        assertEquals(View.VISIBLE, form.findViewById(R.id.wrapperMain).getVisibility());
    }

    /** Opens the list as the main menu's Feedback does; email null: a user who sent nothing yet. */
    private FeedbackActivity openList(String email) {
        FreshdeskHelper.getInstance().saveNameEmailSubjectToPrefs(app, email == null ? null : "Ann", email, "");
        // showFeedbackActivity starts the list as the main menu does, and its recorded intent then
        // builds the activity.
        CommonUtility.showFeedbackActivity(app);
        return Robolectric.buildActivity(FeedbackActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    private static void fill(Activity form, String email, String name, String subject, String message) {
        int[] ids = {R.id.edit_email_address, R.id.edit_username, R.id.edit_subject, R.id.edit_content};
        String[] values = {email, name, subject, message};
        for (int i = 0; i < ids.length; i++) ((EditText) form.findViewById(ids[i])).setText(values[i]);
    }

    private static String error(Activity form, int id) {
        CharSequence error = ((EditText) form.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    /**
     * Always returns true so the scroll can be chained with && inside a waitFor condition and is
     * repeated on every check.
     */
    private static boolean scrollTo(RecyclerView rows, int position) {
        rows.scrollToPosition(position);
        return true;
    }

    /**
     * Returns null when the row is not laid out or lacks the view, so an equals test in a waitFor
     * condition stays false until the row appears.
     */
    private static String text(RecyclerView rows, int position, int id) {
        View row = rows.getLayoutManager().findViewByPosition(position);
        return row == null || row.findViewById(id) == null ? null : ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Builds the JSON by plain concatenation, so emails and subjects here hold no quotes. Every
     * ticket gets the same group_id and "About " plus the subject as its description.
     */
    private static String ticket(String email, String subject, int status) {
        return "{\"email\":\"" + email + "\",\"subject\":\"" + subject + "\",\"description\":\"About " + subject
                + "\",\"status\":" + status + ",\"group_id\":2043001283548}";
    }

    /** GETs (json null) or POSTs json to the help desk stand-in and returns its answer. */
    private static JsonElement call(String path, String json) throws IOException {
        // A null json leaves the request a GET. try-with-resources closes the response once its
        // body has been read.
        Request.Builder request = new Request.Builder().url(desk.getBaseUrl() + path);
        if (json != null) request.post(RequestBody.create(MediaType.parse("application/json"), json));
        try (Response response = HTTP.newCall(request.build()).execute()) {
            return new JsonParser().parse(response.body().string());
        }
    }
}
