/*
 * Collects a support ticket from the user and submits it through the Freshdesk helpers. The fields
 * are prefilled from a saved preference string or from intent extras, and per-field validators
 * check them. An RxJava chain then translates the subject and message, creates the ticket with the
 * picked and initial attachments, and updates it. A 400 reply at creation also sends an error
 * report to a separate endpoint, at most once per configured time span. mInProgress blocks
 * resending and Back while the chain runs, and at the end mCreatedTicket decides between the
 * result screen with finish and a failure toast.
 */
package com.obtazo.uicommon.feedback;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.gson.Gson;
import com.obtazo.commonandroid.Configuration;
import com.obtazo.commonandroid.Freshdesk.ErrorEntity;
import com.obtazo.commonandroid.Freshdesk.FreshdeskHelper;
import com.obtazo.commonandroid.Freshdesk.NeroReportedErrorEntity;
import com.obtazo.commonandroid.Freshdesk.TicketEntity;
import com.obtazo.commonandroid.Freshdesk.TicketMethods;
import com.obtazo.commonandroid.OkHttpClientManager;
import com.obtazo.commonandroid.PreferenceUtility;
import com.obtazo.commonandroid.R;
import com.obtazo.commonandroid.Translator;
import com.obtazo.uicommon.activity.BaseActivity;
import com.obtazo.uicommon.validation.CharacterLengthValidation;
import com.obtazo.uicommon.validation.EditTextValidator;
import com.obtazo.uicommon.validation.EmailValidation;
import com.obtazo.uicommon.validation.NullOrEmptyValidation;
import com.obtazo.uicommon.view.AttachmentListView;
import com.obtazo.uicommon.view.AttachmentView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import retrofit2.HttpException;

public class CreateTicketActivity extends BaseActivity
{
    @SuppressWarnings("UnusedDeclaration")
    private static final String TAG = CreateTicketActivity.class.getSimpleName();

    /**
     * Request code passed to startActivityForResult and matched again in onActivityResult.
     */
    private static final int ATTACH_PICTURE = 1;
    private static final int ATTACH_FILE = 2;
    /**
     * Caps the children of the attachment list view only; initial attachments from the extras are
     * not counted against it.
     */
    private static final int MAX_ATTACHMENTS_PER_MSG = 1;
    public static final String EXTRA_INITIAL_USER_NAME = "initialUserName";
    public static final String EXTRA_INITIAL_USER_EMAIL = "initialUserEmail";
    /**
     * Expected as a Parcelable array whose elements are each Uri instances.
     */
    public static final String EXTRA_INITIAL_ATTACHMENTS = "initialAttachments";
    /**
     * Read with getStringArrayList and passed unchanged as the ticket tags and in error reports.
     */
    public static final String EXTRA_INITIAL_TAGS = "initialTags";

    private EditText mUIEmailAddressEdit;
    private EditText mUIUserNameEdit;
    private EditText mUISubjectEdit;
    private EditText mUIContentEdit;
    private View mUIMain;
    private View mUIResult;
    private View mUIProgress;
    private AttachmentListView mUIAttachments;

    private String mInitialUserName;
    private String mInitialUserEmail;
    private List<Uri> mInitialAttachments;
    private List<String> mInitialTags;

    /**
     * Read by sendReportToNeroService when building the error report.
     */
    private String mCurrentEmail;

    /**
     * Every validator here must pass before sendFeedback starts the network chain.
     */
    private List<EditTextValidator> mValidators = new ArrayList<EditTextValidator>();

    /**
     * True from showProgress until hideProgress; while set, sendFeedback and onBackPressed return
     * early.
     */
    private AtomicBoolean mInProgress = new AtomicBoolean();
    /**
     * Stays null unless the send chain emits a ticket; configureResultView and onCreateOptionsMenu
     * branch on it.
     */
    private TicketEntity mCreatedTicket = null;
    private CompositeDisposable mCompositeDisposable;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Each extra is optional; when the attachment array is absent, mInitialAttachments stays
        // null, and the send step checks for that.
        Bundle extras=getIntent().getExtras();
        if(extras!=null){
            mInitialUserName = extras.getString(EXTRA_INITIAL_USER_NAME);
            mInitialUserEmail=extras.getString(EXTRA_INITIAL_USER_EMAIL);
            Parcelable[] attachments = extras.getParcelableArray(EXTRA_INITIAL_ATTACHMENTS);
            if (attachments!=null) {
                mInitialAttachments = new ArrayList<Uri>();
                for (Parcelable parcelable : attachments) {
                    // The cast assumes every element is a Uri; any other Parcelable type throws
                    // ClassCastException here.
                    mInitialAttachments.add((Uri) parcelable);
                }
            }
            mInitialTags=extras.getStringArrayList(EXTRA_INITIAL_TAGS);
        }
        super.onCreate(savedInstanceState);

        mCompositeDisposable =new CompositeDisposable();
        // InitializeFields dereferences the edit fields assigned in setupView, so those views must
        // already be found by this point.
        InitializeFields();
        mCreatedTicket = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing cancels a send chain still in flight, so its observer receives nothing after
        // the activity is gone.
        if (mCompositeDisposable !=null && !mCompositeDisposable.isDisposed())
            mCompositeDisposable.dispose();
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        // The key "attachments" must match the one read back in onRestoreInstanceState.
        if (mUIAttachments!= null)
            outState.putParcelableArrayList("attachments", mUIAttachments.getAttachments());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        if (savedInstanceState!=null){
            if (mUIAttachments!=null) {
                ArrayList<Uri> attachments = savedInstanceState.getParcelableArrayList("attachments");
                if (attachments!=null) {
                    for (Uri uri : attachments) {
                        // Each restored Uri becomes a new AttachmentView, which rebuilds the list
                        // the user had picked before the state was saved.
                        mUIAttachments.addView(new AttachmentView(CreateTicketActivity.this, mUIAttachments, uri, true));
                    }
                }
            }
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while a send is running, so the user cannot leave mid-request.
        if (mInProgress.get())
            return;

        super.onBackPressed();
    }

    @Override
    protected void setupLayout() {
        setContentView(R.layout.activity_create_ticket);
    }

    @Override
    protected void setupView() {
        setupTitle(getString(R.string.common_feedback_send_feedback));
        super.setupView();
        mUIMain = findViewById(R.id.wrapperMain);
        mUIResult = findViewById(R.id.wrapperResult);
        mUIProgress = findViewById(R.id.wrapperProgress);
        mUIAttachments=findViewById(R.id.wrapper_attachments);

        mUIEmailAddressEdit=findViewById(R.id.edit_email_address);
        mUIUserNameEdit=findViewById(R.id.edit_username);
        mUISubjectEdit=findViewById(R.id.edit_subject);
        mUIContentEdit=findViewById(R.id.edit_content);
        String str_message_hint_1 = getString(R.string.common_feedback_message_hint_1);
        String str_next_line = System.getProperty("line.separator");
        String str_message_hint_2 = getString(R.string.common_feedback_message_hint_2);
        // The two hint strings are joined with the platform line separator, so the hint shows on
        // two lines.
        mUIContentEdit.setHint(str_message_hint_1+str_next_line+str_message_hint_2);

        // The email is checked for emptiness and then for format, both with the same error text.
        mValidators.add(new EditTextValidator(this, mUIEmailAddressEdit)
                .addExecutor(new NullOrEmptyValidation(this, getString(R.string.common_feedback_validate_email_error)))
                .addExecutor(new EmailValidation(this, getString(R.string.common_feedback_validate_email_error))));
        mValidators.add(new EditTextValidator(this, mUIUserNameEdit)
                .addExecutor(new NullOrEmptyValidation(this, getString(R.string.common_feedback_validate_name_error))));
        mValidators.add(new EditTextValidator(this, mUISubjectEdit)
                .addExecutor(new NullOrEmptyValidation(this, getString(R.string.common_feedback_validate_subject_error))));
        mValidators.add(new EditTextValidator(this, mUIContentEdit)
                .addExecutor(new NullOrEmptyValidation(this, getString(R.string.common_feedback_validate_message_error)))
                .addExecutor(new CharacterLengthValidation(this,getString(R.string.common_feedback_validate_message_incorrect_characters_count), Integer.MAX_VALUE, 20)));

        final ImageButton btnAttach = findViewById(R.id.btnAttach);
        btnAttach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens only while fewer than MAX_ATTACHMENTS_PER_MSG attachments are
                // shown.
                if (mUIAttachments.getChildCount() < MAX_ATTACHMENTS_PER_MSG)
                {
                    addAttachment(ATTACH_PICTURE);
                }
            }
        });
        mUIAttachments.setChildViewChangedListener(new AttachmentListView.ChildViewChangedListener() {
            @Override
            public void onChildViewChanged(boolean isAdded) {
                // With a cap of 1, adding the first attachment makes the count 1, which is at
                // least 1, so the button hides; removing it brings the count to 0 and shows the
                // button again.
                if (mUIAttachments.getChildCount() >= MAX_ATTACHMENTS_PER_MSG)
                {
                    btnAttach.setVisibility(View.GONE);
                }
                else
                {
                    btnAttach.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Once a ticket exists the send action is not inflated; configureResultView calls
        // invalidateOptionsMenu so that this runs again.
        if (mCreatedTicket==null) {
            getMenuInflater().inflate(R.menu.menu_feedback_creation, menu);
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_send_feedback) {
            sendFeedback();
        }

        // The send item still falls through to the superclass after sendFeedback has been started.
        return super.onOptionsItemSelected(item);
    }

    private void InitializeFields(){
        // The stored value is pipe-separated as name, email and optionally subject. For example,
        // two parts fill name and email and focus the subject; three parts also fill the subject
        // and focus the message; fewer than two parts leave the fields untouched.
        String nameEmailString=FreshdeskHelper.getInstance().getNameEmailFromPrefs(mContext);
        if (nameEmailString!=null) {
            // split takes a regular expression, so the pipe must be escaped to be treated as a
            // literal separator.
            String[] nameEmailArray = nameEmailString.split("\\|");
            if (nameEmailArray.length >= 2) {
                mUIUserNameEdit.setText(nameEmailArray[0]);
                mUIEmailAddressEdit.setText(nameEmailArray[1]);
                if (nameEmailArray.length >= 3) {
                    mUISubjectEdit.setText(nameEmailArray[2]);
                    mUIContentEdit.requestFocus();
                }
                else
                    mUISubjectEdit.requestFocus();
            }
        }
        else
        {
            // With no saved string, the extras are used and focus goes to the first empty field
            // among name and email, otherwise to the subject.
            mUIUserNameEdit.setText(mInitialUserName);
            mUIEmailAddressEdit.setText(mInitialUserEmail);
            mUISubjectEdit.setText("");
            if (TextUtils.isEmpty(mInitialUserName)){
                mUIUserNameEdit.requestFocus();
            }
            else {
                if (TextUtils.isEmpty(mInitialUserEmail))
                    mUIEmailAddressEdit.requestFocus();
                else
                    mUISubjectEdit.requestFocus();
            }
        }
        // The email is captured here and again at each send, so error reports carry the address
        // that was sent.
        mCurrentEmail= mUIEmailAddressEdit.getText().toString();
    }

    private void sendFeedback() {
        if (mInProgress.get())
            return;

        // The loop does not stop at the first failure, so every invalid field shows its own error
        // at once.
        int validCount=0;
        for (EditTextValidator validator : mValidators){
            if (validator.validate())
                validCount++;
        }

        if (validCount!=mValidators.size())
            return;

        hideKeyboard();
        mCurrentEmail = mUIEmailAddressEdit.getText().toString();
        // The values are saved before the request starts, so they prefill the form next time even
        // if sending fails.
        FreshdeskHelper.getInstance().saveNameEmailSubjectToPrefs(mContext,
                mUIUserNameEdit.getText().toString(),
                mUIEmailAddressEdit.getText().toString(),
                mUISubjectEdit.getText().toString());

        // onNext records the ticket, while onError and onComplete do nothing here; the outcome is
        // handled in doFinally by reading mCreatedTicket.
        Observer<TicketEntity> observer=new Observer<TicketEntity>() {
            private Disposable disposable;
            @Override
            public void onSubscribe(Disposable d) {
                disposable=d;
                // Adding to the composite lets onDestroy cancel this subscription.
                mCompositeDisposable.add(disposable);
            }

            @Override
            public void onNext(TicketEntity ticketEntity) {
                mCreatedTicket =ticketEntity;
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {
            }
        };

        //get translate string
        io.reactivex.Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                // Runs on an io thread; getTranslateFeedbackMessage falls back to the raw message
                // text when translation fails.
                String message = getTranslateFeedbackMessage();
                if (message != null && !TextUtils.isEmpty(message)) {
                    e.onNext(message);
                    e.onComplete();
                } else {
                    // An empty message ends the chain with an error, so no ticket is created and
                    // doFinally shows the failure toast.
                    e.onError(new IllegalArgumentException());
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io()).doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public void accept(Disposable disposable) throws Exception {
                // Runs when the chain is subscribed, before the translation work, so mInProgress
                // is set as early as possible.
                showProgress();
            }
        }).flatMap(new Function<String, ObservableSource<TicketEntity>>() {
            @Override
            public ObservableSource<TicketEntity> apply(String translatedMessage) throws Exception {
                TicketEntity ticketEntity = new TicketEntity(
                        mUIEmailAddressEdit.getText().toString(),
                        mUIUserNameEdit.getText().toString(),
                        mUISubjectEdit.getText().toString(),
                        translatedMessage,
                        mInitialTags,
                        null
                );
                // Picked attachments come first, followed by any initial ones; for example, one
                // picked image plus two initial Uris gives three uploads, above the per-message
                // cap.
                List<Uri> mergedAttachments = new ArrayList<>(mUIAttachments.getAttachments());
                if (mInitialAttachments != null)
                    mergedAttachments.addAll(mInitialAttachments);
                return TicketMethods.getInstance().getCreateTicketObservable(mContext, ticketEntity, mergedAttachments)
                        .onErrorResumeNext(throwable -> {
                            if (throwable instanceof HttpException) {
                                HttpException httpException = (HttpException) throwable;
                                if (httpException.code() == 400) {
                                    try {
                                        // The stored time defaults to 0, so the difference is the
                                        // current epoch time and the first 400 is reported unless
                                        // the configured span is longer than that.
                                        long lastErrorReportTime = PreferenceUtility.getLong("COMMON_PREFERENCE_KEY_FRESHDESK_MILLSTIME_TO_SEND_ERRORREPORT_INVALID_PARAMS", 0);
                                        if (System.currentTimeMillis() - lastErrorReportTime > Configuration.TimeSpanMillsToSendErrorReportForFreshdesk) {
                                            // The timestamp is stored only after a successful
                                            // report, so a failed report is tried again at the
                                            // next 400.
                                            boolean isSuccessful = sendReportToNeroService(httpException);
                                            if (isSuccessful)
                                                PreferenceUtility.commitLong("COMMON_PREFERENCE_KEY_FRESHDESK_MILLSTIME_TO_SEND_ERRORREPORT_INVALID_PARAMS", System.currentTimeMillis());
                                        }
                                    } catch (Exception e) {
                                        // A failure in reporting is only logged, so it cannot
                                        // replace the original HTTP error.
                                        Log.d(TAG, e.getMessage());
                                    }
                                }
                            }
                            return Observable.error(throwable);
                        });
            }
        }).observeOn(Schedulers.io()).flatMap(new Function<TicketEntity, ObservableSource<TicketEntity>>() {
                    @Override
                    public ObservableSource<TicketEntity> apply(TicketEntity ticketEntity) throws Exception {
                        // The second step replaces the created entity with the result of the
                        // update call, and that result is what onNext stores in mCreatedTicket.
                        // If the update fails, the created ticket is kept, so it is not sent twice.
                        return TicketMethods.getInstance().getUpdateTicketObservable(ticketEntity.getUpdateTicket())
                                .onErrorReturnItem(ticketEntity);
                    }
                }
        )
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        // Runs on the main thread after success or error; the progress view is
                        // hidden before the result view is chosen from mCreatedTicket.
                        hideProgress();
                        configureResultView();
                    }
                }).subscribe(observer);
    }
    /**
     * Builds an error report from the failed creation reply and posts it synchronously; returns
     * whether the endpoint answered with success. IOException from the post propagates to the
     * caller's catch.
     */
    private boolean sendReportToNeroService(HttpException e) throws IOException {
        Gson gson=new Gson();
        ErrorEntity errorEntity = null;

        try {
            // If the error body cannot be read or parsed, the exception is logged and errorEntity
            // stays null for the fallback below.
            errorEntity = gson.fromJson(e.response().errorBody().string(),ErrorEntity.class);
        } catch (Exception ex) {
            Log.e(TAG,ex.getMessage());
        }

        // only a locally created entity gets the HTTP code as its description
        if (errorEntity==null) {
            errorEntity=new ErrorEntity();
            errorEntity.description=String.valueOf(e.code());
        }


        // The report carries the email captured at send time, the HTTP status code, the parsed or
        // fallback error and the initial tags.
        NeroReportedErrorEntity neroReportedErrorEntity=new NeroReportedErrorEntity(mCurrentEmail,e.code(),errorEntity,mInitialTags);
        String bodyContent=gson.toJson(neroReportedErrorEntity);
        return OkHttpClientManager.postSync(Configuration.URL_NERO_ERROR_REPORT,null,bodyContent).isSuccessful();
    }

    private void addAttachment(final int type) {
        // Each type opens a system chooser for ACTION_GET_CONTENT filtered by MIME type, with the
        // type as the request code.
        if (ATTACH_FILE == type) {
            Intent intent = new Intent();
            intent.setType("*/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, "Select File"), ATTACH_FILE);
        }

        if (ATTACH_PICTURE == type) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, getString(R.string.common_select_screenshot)), ATTACH_PICTURE);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // A cancelled or failed pick is ignored, so no attachment view is added.
        if (resultCode != RESULT_OK)
            return;

        // Only the picked content Uri is kept; a result with no Uri adds nothing.
        if (requestCode == ATTACH_PICTURE) {
            Uri uri = data.getData();
            if (null == uri)
                return;

            mUIAttachments.addView(new AttachmentView(CreateTicketActivity.this, mUIAttachments, uri, true));
        }
    }

    private void hideKeyboard(){
        if (mUIContentEdit!=null){
            // The window token of the message field is used to dismiss the keyboard before the
            // form is hidden.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mUIContentEdit.getWindowToken(), 0);
        }
    }

    private void showProgress() {
        // The flag is set before the views change, so a second tap or Back is blocked straight
        // away.
        mInProgress.set(true);
        mUIMain.setVisibility(View.GONE);
        mUIProgress.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        mUIMain.setVisibility(View.VISIBLE);
        mUIProgress.setVisibility(View.GONE);
        // The flag is cleared last, after the form is visible again.
        mInProgress.set(false);
    }

    private void configureResultView(){
        // Success swaps the form for the result view, and the refreshed menu drops the send
        // action.
        if (mCreatedTicket !=null){
            invalidateOptionsMenu();
            mUIMain.setVisibility(View.GONE);
            mUIResult.setVisibility(View.VISIBLE);

            // This Handler is created on the main thread, so the delayed finish runs there.
            Handler handler=new Handler();
            handler.postDelayed(new Runnable(){
                @Override
                public void run() {
                    Intent resultIntent=new Intent();
                    resultIntent.putExtra("result_key_ticket_created",true);
                    // The caller receives RESULT_OK with the boolean extra
                    // "result_key_ticket_created" set to true, after a 3000 ms delay.
                    setResult(RESULT_OK,resultIntent);
                    finish();
                }
            },3000);
        }
        else{
            // On failure the form stays visible with the entered text, so the user can send again.
            mUIMain.setVisibility(View.VISIBLE);
            mUIResult.setVisibility(View.GONE);
            Toast.makeText(CreateTicketActivity.this,getString(R.string.common_feedback_send_failed),Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Translates subject and message and wraps both, with the originals, in HTML; any failure
     * returns the raw message text unchanged.
     */
    private String getTranslateFeedbackMessage(){
        String content=mUIContentEdit.getText().toString();
        try {
            String translate_subject="";
            String translate_content="";
            // Subject is index 0 and message is index 1; the loop below relies on this order.
            List<String> translate_txt = Arrays.asList(mUISubjectEdit.getText().toString(),mUIContentEdit.getText().toString());
            List<Translator.TranslationResult> result = Translator.toResult(Translator.translate(translate_txt));
            // Only a reply with exactly two results is used; any other size keeps the raw message.
            if (result != null&& 2==result.size()) {
                for(int i=0;i<result.size();++i){
                    Translator.TranslationResult s=result.get(i);
                    if (s != null && s.getTranslations()!=null) {
                        String translation="";
                        for(Translator.Translation t:s.getTranslations()){
                            // The first translation whose target is "en", compared without case,
                            // is taken for each text.
                            if(t.getTo().compareToIgnoreCase("en")==0){
                                translation=t.getText();
                                break;
                            }
                        }
                        // A text with no English translation leaves its slot as an empty string in
                        // the composed output.
                        if(!translation.isEmpty()) {
                            if (i==0) {
                                translate_subject = translation;
                            }else if(i==1) {
                                translate_content = translation;
                            }
                        }
                    }
                }
                content=composeFeedbackContentWithHTMLFormat(translate_subject, translate_content);
            }
        } catch (Exception e) {
            // Any exception, for example from the translation call, is printed and the raw message
            // is returned.
            e.printStackTrace();
        }
        return content;
    }

    /**
     * Plain-text variant of the composed message, with lines separated by the platform line
     * separator.
     */
    private String composeFeedbackContent(String translated_subject,String translated_text){
        String str_next_line = System.getProperty("line.separator");
        String original_subject = mUISubjectEdit.getText().toString();
        String original_text = mUIContentEdit.getText().toString();
        String composed_text = "----------------------------------------------------------------------------------------------" + str_next_line
                + "Original:" + str_next_line
                + "Title: " + original_subject + str_next_line
                + "Message: " + original_text + str_next_line
                + "----------------------------------------------------------------------------------------------" + str_next_line
                + "Translated:" + str_next_line
                + "Title: " + translated_subject + str_next_line
                + "Message: " + translated_text;
        return composed_text;
    }
    private String composeFeedbackContentWithHTMLFormat(String translated_subject,String translated_text){
        // Uses an HTML break so the ticket body shows each line separately.
        String str_next_line = "<br />";
        String original_subject = mUISubjectEdit.getText().toString();
        String original_text = mUIContentEdit.getText().toString();
        String composed_text = "----------------------------------------------------------------------------------------------" + str_next_line
                + "Original:" + str_next_line
                + "Title: " + original_subject + str_next_line
                + "Message: " + original_text + str_next_line
                + "----------------------------------------------------------------------------------------------" + str_next_line
                + "Translated:" + str_next_line
                + "Title: " + translated_subject + str_next_line
                + "Message: " + translated_text;
        return composed_text;
    }
}
