package app.ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import app.dialog.DialogBuilder;
import app.dialog.callbacks.DefaultDialogListener;
import app.model.types.DialogType;
import app.model.types.media.AudioSource;
import app.model.types.media.ChannelMode;
import app.model.types.media.MediaType;
import app.model.types.media.SampleRate;
import app.state.AppState;
import app.util.AlertType;
import app.util.AppUtils;

import com.almetor.even.monzino.R;
import com.almetor.even.monzino.activities.media.AudioRecorderActivity;
import com.almetor.even.monzino.managers.network.request.BaseMultiParamRequest;
import com.almetor.even.monzino.models.media.AttachmentFile;

import app.network.responses.RequestDispatcher;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A fragment member of diary feature.
 * <p>
 * Use this fragment to create the layout of write a note
 * <p>
 *
 * @see BaseFragment
 */
public class DiaryFragment extends BaseFragment {

    // Log tag
    public static final String TAG = DiaryFragment.class.getSimpleName();

    // Activity context
    private Context mContext;

    // Root of fragment view
    private View mRootView;

    // Text field for insert diary note
    private EditText etNote;

    // Menu of diary fragment
    private Menu mMenu;

    // Horizontal scroll view for attachments cards
    private HorizontalScrollView hsAttachments;

    // Linear layout for attachments cards
    private LinearLayout llAttachments;

    // Path for image format file from camera
    private String mFilePath;

    // Path for audio format file from microphone
    private String mAudioPath;

    // Map attachments file
    private Map<String, AttachmentFile> mAttachmentFileMap;

    // Request code
    private static final int SELECT_ATTACH_FILE = 1001;
    /**
     * The request codes must differ so onActivityResult can tell a picked or captured file from a
     * recording.
     */
    private static final int SELECT_AUDIO_FILE= 1002;

    /**
     * Handles results for both request codes. Any exception inside is only printed, and in that
     * case no attachment is added.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        try {
            // Alias for standard content uri from file or camera activities
            Uri contentUri = null;

            // Attachment file name
            String filename = null;

            // Mode to choice the content type (file or camera), true if content uri from camera else false
            boolean isCamera = false;

            // New attachment file instance
            AttachmentFile attachmentFile = new AttachmentFile();

            // Check requestCode and resultCode from SELECT_ATTACH_FILE activity
            if (requestCode == SELECT_ATTACH_FILE && resultCode == Activity.RESULT_OK) {

                // Build uri for file or camera picture
                if (data != null && data.getData() != null) {

                    contentUri = data.getData();
                    // When the URI cannot be mapped to a path, its string form is kept and
                    // resolved again further down.
                    mFilePath = AppUtils.getPathFromUri(mContext, contentUri);
                    if(mFilePath == null) {
                        mFilePath = contentUri.toString();
                    }
                }
                else if(mFilePath != null) {

                    File file = new File(mFilePath);
                    if (file.exists()) {
                        contentUri = FileProvider.getUriForFile(mContext,
                                "com.example.diary".concat(".provider"), file);

                    }
                    // If the camera file is missing, contentUri stays null, and the type check
                    // below shows the not-permitted toast.
                    isCamera = true;
                }

                if (mFilePath != null) {

                    // This covers the fallback above, where the path was the raw URI string; it is
                    // turned back into a file path before the extension is read.
                    if(mFilePath.startsWith("content://") || mFilePath.startsWith("file://")) {
                        mFilePath = AppUtils.resolvePath(mContext, Uri.parse(mFilePath));
                    }

                    // Attachment file type selected
                    String attachFileType = null;

                    // Check if image file selected
                    String extentionFile = AppUtils.getFileExtension(mFilePath);
                    if (extentionFile != null) {
                        extentionFile = extentionFile.toLowerCase();
                    }

                    // String.matches must match the whole extension, so "jpg" passes and "jpgx"
                    // does not. The value is lower-cased first, so "Photo.JPG" counts as an image.
                    Boolean isImage = (extentionFile != null && extentionFile.matches("(png|jpg|jpeg|bmp|gif)"));
                    if (isImage) {
                        attachFileType = "IMG";
                        attachmentFile.setAttachmentFileType(MediaType.IMAGE);
                    }

                    if (!isImage) {

                        // Check if document file selected
                        extentionFile = AppUtils.getFileExtension(mFilePath);
                        if (extentionFile != null) {
                            extentionFile = extentionFile.toLowerCase();
                        }

                        // Only pdf, doc and docx are accepted as documents. Any other extension
                        // leaves attachFileType null, and the file is rejected with the
                        // not-permitted toast.
                        if (extentionFile != null && extentionFile.matches("(pdf|doc|docx)")) {
                            attachFileType = "DOC";
                            attachmentFile.setAttachmentFileType(MediaType.DOCUMENT);
                        }
                    }

                    // Check if attach file is permitted file type
                    if (contentUri != null && (isImage || attachFileType != null)) {

                        // Extension of selected file, lower-cased as above
                        extentionFile = AppUtils.getFileExtension(mFilePath).toLowerCase();

                        // Check if is content uri from camera or not
                        if (isCamera) {

                            // Camera files are not moved; they stay where createImageFile put
                            // them. Their name without extension becomes the map key.
                            String[] str = AppUtils.getFileName(contentUri, mContext).split("\\.");
                            filename = str[0];
                            attachmentFile.setPath(mFilePath);
                        }
                        else {

                            // Create attachment file
                            File file = createAttachmentFile(mFilePath, extentionFile, attachFileType);
                            if (file != null && file.exists()) {
                                // The key is the text before the first dot. The generated prefix
                                // and timestamp hold no dots, so
                                // "DOC_<ddMMyyyy_HHmmss>_<digits>.pdf" gives
                                // "DOC_<ddMMyyyy_HHmmss>_<digits>".
                                filename = file.getName().split("\\.")[0];
                                attachmentFile.setPath(file.getAbsolutePath());
                            }
                        }

                        // filename stays null when the source file was missing, the type had no
                        // directory, or the copied file does not exist.
                        if (filename != null) {

                            // Complete instance of attachment file
                            attachmentFile.setName(filename);
                            attachmentFile.setExtension(extentionFile);
                            // This id becomes the card's view id in addAttachmentView. Removal
                            // later finds the card through findViewById with it, so it must be set
                            // before the view is added.
                            attachmentFile.setReferenceId(View.generateViewId());

                            // Add attachment file item to map
                            mAttachmentFileMap.put(filename, attachmentFile);

                            // Add new attachment view
                            addAttachmentView(filename);
                            // The attachment strip becomes visible once the first card exists, and
                            // clearAttachments or the delete action hide it again when the map
                            // empties.
                            hsAttachments.setVisibility(View.VISIBLE);
                        }
                        else {

                            // Notify to user something goes wrong
                            AppUtils.showToast(getActivity(), R.string.system_error,
                                    Toast.LENGTH_LONG);
                        }
                    }
                    else {

                        // Notify to user the file type is not permitted
                        AppUtils.showToast(getActivity(),
                                R.string.msg_attachment_file_not_permitted, Toast.LENGTH_LONG);
                    }
                }
                else {

                    // Notify to user something goes wrong
                    AppUtils.showToast(getActivity(), R.string.system_error, Toast.LENGTH_LONG);
                }
            }
            else if (requestCode == SELECT_AUDIO_FILE && resultCode == Activity.RESULT_OK) {

                // mAudioPath was set by createAudioFile before the recorder was launched, and the
                // recording is expected in that file.
                if (mAudioPath != null) {

                    File audio = new File(mAudioPath);
                    if (audio.exists()) {

                        // This URI is only used to read the file's display name.
                        Uri audioUri = FileProvider.getUriForFile(mContext, "com.example.diary.provider", audio);
                        if (audioUri != null) {

                            // The name splits at the dot into stem and extension:
                            // "AUD_<timestamp>_<digits>.wav" gives the key
                            // "AUD_<timestamp>_<digits>" and the extension "wav".
                            String[] str = AppUtils.getFileName(audioUri, mContext).split("\\.");
                            filename = str[0];
                            String extensionFile = str[1];

                            attachmentFile.setName(filename);
                            attachmentFile.setExtension(extensionFile);
                            attachmentFile.setPath(mAudioPath);
                            attachmentFile.setAttachmentFileType(MediaType.AUDIO);
                            attachmentFile.setReferenceId(View.generateViewId());

                            mAttachmentFileMap.put(filename, attachmentFile);

                            // Add new attachment view
                            addAttachmentView(filename);
                            hsAttachments.setVisibility(View.VISIBLE);
                        }
                    }
                }
                else {

                    // Notify to user something goes wrong
                    AppUtils.showToast(getActivity(), R.string.system_error, Toast.LENGTH_LONG);
                }
            }
        } catch (Exception e) {

            // Print exception for debug mode
            e.printStackTrace();
            AppUtils.showToast(getActivity(), R.string.system_error, Toast.LENGTH_LONG);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set fragment title
        TITLE = getResources().getString(R.string.menu_diary);

        // Build context
        mContext = getActivity();

        // Build attachment map file
        mAttachmentFileMap = new HashMap<String, AttachmentFile>();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.fragment_diary_menu, menu);

        // The menu is kept so the listeners can toggle the delete item. It stays null until the
        // options menu is created, and setHasOptionsMenu is only called in onResume.
        mMenu = menu;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate layout of fragment
        mRootView = inflater.inflate(R.layout.fragment_diary, container, false);

        // Date textview
        TextView tvDate = mRootView.findViewById(R.id.tv_date);

        // Note edittext
        etNote = mRootView.findViewById(R.id.et_note);

        // Send button
        Button btnSend = mRootView.findViewById(R.id.btn_send);

        // Cancel button
        Button btnCancel = mRootView.findViewById(R.id.btn_cancel);

        // Select image button
        ImageButton ibAttachFile = mRootView.findViewById(R.id.ib_attach_file);

        // Audio record button
        ImageButton ibRecordAudioFile = mRootView.findViewById(R.id.ib_record_audio_file);

        // Attachments horizontal scroll view
        hsAttachments = mRootView.findViewById(R.id.hs_attachments);

        // Attachments linear layout
        llAttachments = mRootView.findViewById(R.id.ll_attachments);

        // Set on click listeners to component ui
        // On click listener to audio record button
        ibRecordAudioFile.setOnClickListener(v -> {

            try {

                if (getActivity() != null) {

                    // Build audio file
                    File audio = createAudioFile();
                    // createAudioFile already creates the empty target file, so this only fails
                    // when creation did not succeed.
                    if (audio != null && audio.exists()) {

                        // Build color
                        int iColor = getResources().getColor(R.color.colorPrimary);

                        // Build file path
                        String filePath = audio.getAbsolutePath();

                        // Build audio source
                        final AudioSource source = AudioSource.MIC;

                        // Build channel mode
                        final ChannelMode channel = ChannelMode.STEREO;

                        // Build sample rate
                        final SampleRate sampleRate = SampleRate.HZ_48000;

                        // Create intent for AudioRecorderActivity
                        Intent intent = new Intent(getActivity(), AudioRecorderActivity.class);

                        // The recorder gets the path of the file just created, so the result
                        // handler finds the recording at mAudioPath.
                        intent.putExtra("filePath", filePath);
                        intent.putExtra("color", iColor);
                        intent.putExtra("source", source);
                        intent.putExtra("channel", channel);
                        intent.putExtra("sampleRate", sampleRate);
                        intent.putExtra("autoStart", true);
                        intent.putExtra("keepDisplayOn", true);

                        // The result comes back to onActivityResult under SELECT_AUDIO_FILE.
                        startActivityForResult(intent, SELECT_AUDIO_FILE);
                    }
                }
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        });

        ibAttachFile.setOnClickListener(v -> {
            try {

                // Built list of intents
                List<Intent> intents = new ArrayList<>();

                // Build picture from camera intent
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE),
                        photoIntent = new Intent(),
                        chooseFileIntent = new Intent();
                // The chooser is only built when a camera activity resolves. Without one, the
                // click launches nothing, not even file picking.
                if (getActivity() != null && takePictureIntent.resolveActivity(
                        getActivity().getPackageManager()) != null) {

                    // Prepare file used to store picture
                    File file = createImageFile();

                    // createImageFile has just overwritten mFilePath with the new camera file's
                    // path. If the user picks a file instead, onActivityResult replaces it with
                    // the picked path.
                    if (file != null) {

                        Uri photoUri = FileProvider.getUriForFile(mContext,
                                "com.example.diary".concat(".provider"), file);
                        // The camera writes the full image to this FileProvider URI, and the
                        // authority must match the one used in onActivityResult.
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                        intents.add(takePictureIntent);

                        // Get image from existing files
                        photoIntent.setType("image/*");
                        // The photo picker is the chooser's main target. The camera and generic
                        // file intents are offered beside it through EXTRA_INITIAL_INTENTS.
                        photoIntent.setAction(Intent.ACTION_PICK);

                        // Get any existing file
                        chooseFileIntent.setType("*/*");
                        chooseFileIntent.setAction(Intent.ACTION_GET_CONTENT);
                        intents.add(chooseFileIntent);

                        // Case of new content from portable storage
                        Intent chooserIntent = Intent.createChooser(photoIntent, "Seleziona File");

                        // Add intents list to play existing images or get new image from camera
                        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                                intents.toArray(new Parcelable[0]));

                        // Start activity to select image
                        startActivityForResult(chooserIntent, SELECT_ATTACH_FILE);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        });

        // Current date
        Date currentDate = new Date();

        // The date is shown day first with a four-digit year, for example 07/03/ followed by the
        // year.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ITALIAN);
        tvDate.setText(simpleDateFormat.format(currentDate));

        btnSend.setOnClickListener(v -> {

            // Note content
            String noteContent = etNote.getText().toString();

            // Send note as request
            try {

                // Send new request to network

                // Map parameters
                Map<String, String> noteParams = new HashMap<String, String>();

                // Map attachments
                Map<String, String> attachments = new HashMap<String, String>();
                // This stays true only when the attachment map is empty.
                boolean noAttachments = true;

                for (Map.Entry<String, AttachmentFile> entry :
                        mAttachmentFileMap.entrySet()) {

                    // The request receives each attachment as key to file path. The files
                    // themselves are read from those paths.
                    attachments.put(entry.getKey(), entry.getValue().
                            getPath());
                    noAttachments = false;

                }

                // A note needs text, an attachment, or both. If text is empty but files are
                // attached, the placeholder text is sent instead.
                if (noAttachments && noteContent.isEmpty()) {

                    // User must insert text or attach a file
                    AppUtils.showToast(getActivity(), R.string.diary_note_alert,
                            Toast.LENGTH_LONG);
                }
                else {

                    // Set params to send as parameters to the data end point
                    noteParams.put("note", !noteContent.isEmpty() ? noteContent :
                            "Nessuna nota inserita");

                    // Request
                    BaseMultiParamRequest request =
                            new BaseMultiParamRequest(AppState.getInstance().user.getSid(),
                                    noteParams, attachments);

                    // On success, attachments are cleared, which deletes their files from storage
                    // and empties the note text.
                    RequestDispatcher dispatcher = new RequestDispatcher(getActivity(), result -> {

                        // Clear attachments
                        clearAttachments();

                        // Show user success create note
                        DialogBuilder.createAlertDialog(mContext, AlertType.SUCCESS,
                                getResources().getString(R.string.send_note_title),
                                getResources().getString(R.string.note_sended_success),
                                getResources().getString(R.string.ok),
                                new DefaultDialogListener()).show();
                    });

                    dispatcher.sendRequest(1510, request,true);
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
                AppUtils.showToast(getActivity(), R.string.system_error, Toast.LENGTH_LONG);
            }
        });

        // On pressed cancel button listener
        btnCancel.setOnClickListener(v -> {

            // Alert dialog
            Dialog dialog = DialogBuilder.createConfirmDialog(getActivity(), DialogType.YES_NO, AlertType.WARNING,
                    getResources().getString(R.string.ad_title_delete_diary_note),
                    getResources().getString(R.string.ad_msg_delete_diary_note), null,
                    new app.dialog.callbacks.DialogListener() {
                        @Override
                        public void onPositiveClick(AlertDialog dialog) {

                            // clearAttachments also deletes the attached files from storage, not
                            // only their cards.
                            dialog.dismiss();                            
                            clearAttachments();

                            etNote.setText("");
                        }

                        @Override
                        public void onNegativeClick(AlertDialog dialog) {

                            // Close dialog
                            dialog.dismiss();
                        }

                        @Override
                        public void onDataConfirmed(AlertDialog dialog, Object data) {

                            // Close dialog
                            dialog.dismiss();
                        }

                        @Override
                        public void onActionSelected(AlertDialog dialog,
                                                     String actionTag) {

                            // Close dialog
                            dialog.dismiss();
                        }
                    });

            dialog.show();

        });

        return mRootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        switch (item.getItemId()) {
            case R.id.delete_attachments_file:

                // Alert dialog
                Dialog dialog = DialogBuilder.createConfirmDialog(getActivity(), DialogType.YES_NO, AlertType.WARNING,
                        getResources().getString(R.string.ad_title_delete__attachments_file),
                        getResources().getString(R.string.ad_msg_delete_attachments_file), null,
                        new app.dialog.callbacks.DialogListener() {
                            @Override
                            public void onPositiveClick(AlertDialog dialog) {

                                dialog.dismiss();

                                // An explicit iterator is used so it.remove() can drop entries
                                // during the loop without a ConcurrentModificationException.
                                // Unselected entries are kept.
                                Iterator<Map.Entry<String, AttachmentFile>> it =
                                        mAttachmentFileMap.entrySet().iterator();

                                while(it.hasNext()) {

                                    // Get first element
                                    Map.Entry<String, AttachmentFile> entry = it.next();

                                    // Attachment selected
                                    AttachmentFile attachmentFile = entry.getValue();

                                    // Rebuild layout
                                    if (mRootView != null && attachmentFile != null &&
                                            attachmentFile.isSelected()) {

                                        // Remove view
                                        llAttachments.removeView(mRootView.
                                                findViewById(attachmentFile.getReferenceId()));

                                        // Remove from map
                                        it.remove();

                                        // Remove file from storage
                                        deleteAttachmentFile(attachmentFile.getPath());

                                        // Hide menu icon
                                        mMenu.findItem(R.id.delete_attachments_file).
                                                setVisible(false);

                                        // The strip is hidden only after the last attachment is
                                        // gone.
                                        if (mAttachmentFileMap.isEmpty()) {
                                            hsAttachments.setVisibility(View.GONE);
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onNegativeClick(AlertDialog dialog) {

                                // Close dialog
                                dialog.dismiss();
                            }

                            @Override
                            public void onDataConfirmed(AlertDialog dialog, Object data) {

                                // Close dialog
                                dialog.dismiss();
                            }

                            @Override
                            public void onActionSelected(AlertDialog dialog,
                                                         String actionTag) {

                                // Close dialog
                                dialog.dismiss();
                            }
                        });

                // Show dialog
                dialog.show();

                // Returning true marks the item as handled.
                return true;

            default:
        }

        // Returning false lets other handlers process items this fragment does not own.
        return false;
    }

    @Override
    public void onPause() {

        // Manual set title of actionBar
        if (getActivity() != null) {
            ActionBar actionBar = ((AppCompatActivity) getActivity()).
                    getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(null);
            }
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Manual set title of actionBar
        if (getActivity() != null) {
            ActionBar actionBar = ((AppCompatActivity) getActivity()).
                    getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(getResources()
                        .getString(R.string.write_note));
            }
        }

        // Set fragment has option menu
        setHasOptionsMenu(true);
    }

    /**
     * Create a new image file to store a picture taken from the camera
     * @return File (image file jpg)
     * @throws IOException any exception thrown
     */
    private File createImageFile() throws IOException {

        // Get suffix from current date/time
        String ts = new SimpleDateFormat("ddMMyyyy_HHmmss", Locale.ITALY).
                format(new Date());

        // Build filename
        String filename = "IMG_".concat(ts).concat("_");

        // Build directory file
        File storageDir = mContext.getExternalFilesDir(Environment.
                DIRECTORY_PICTURES);
        // createTempFile creates the empty file now and puts random digits between prefix and
        // suffix. Names stay unique even within the same second, and the camera has a real target
        // file. If storageDir is null, the system temp directory is used.
        File image = File.createTempFile(filename, ".jpg", storageDir);

        // Assign file path to the local object variable
        mFilePath = image.getAbsolutePath();

        return image;
    }

    /**
     * Create a new audio file to collect an audio sample from the microphone or another
     * type of external audio device
     * @return File (audio file wave)
     * @throws IOException any exception thrown
     */
    private File createAudioFile() throws IOException {

        String _prefix = "AUD_"
            .concat(new SimpleDateFormat("ddMMyyyy_HHmmss", Locale.ITALY)
            .format(new Date()))
            .concat("_");

        File storageDir = mContext.getExternalFilesDir(Environment.
                DIRECTORY_MUSIC);
        // As with images, the file is created empty with random digits in its name. Its path is
        // kept in mAudioPath for the result handler.
        File audio = File.createTempFile(_prefix, ".wav", storageDir);
        mAudioPath = audio.getAbsolutePath();
        return audio;
    }

    /**
     * Create the file of attachment for write a note
     * @param path Path of original file
     * @param extension Extension of the new file
     * @param fileType Attachment type prefix (IMG, DOC or AUD)
     * @return File
     * @throws IOException Any exception error
     */
    private File createAttachmentFile(String path, String extension, String fileType) throws IOException {

        // Returns null when the source file does not exist.
        File file = new File(path);
        if (file.exists()) {

            // Get suffix from current date/time
            String suffix = new SimpleDateFormat("ddMMyyyy_HHmmss", Locale.ITALY).
                    format(new Date());

            // Build name prefix
            String prefix = fileType.concat("_").concat(suffix).concat("_");

            // Build directory file
            File storageDir = null;
            // The storage directory depends on the type prefix. An unknown prefix returns null
            // before any file is created.
            switch (fileType) {
                case "IMG":
                    storageDir = mContext.getExternalFilesDir(Environment.
                            DIRECTORY_PICTURES);
                    break;
                case "DOC":
                    storageDir = mContext.getExternalFilesDir(Environment.
                            DIRECTORY_DOCUMENTS);
                    break;
                case "AUD":
                    storageDir = mContext.getExternalFilesDir(Environment.
                            DIRECTORY_MUSIC);
                    break;
                default:
                    return null;
            }

            // The destination is created first, with a unique name, and the picked file is then
            // copied onto it; the original stays where the user keeps it.
            File result = File.createTempFile(prefix, "." + extension, storageDir);
            try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(result)) {
                AppUtils.copy(in, out);
            }

            return result;
        } else {
            return null;
        }
    }

    /**
     * Add new view to display attachment file
     * @param attachmentKey String
     */
    private void addAttachmentView(String attachmentKey) {

        AttachmentFile attachmentFile = mAttachmentFileMap.get(attachmentKey);
        if (attachmentFile != null) {

            CardView cvAttachment = new CardView(mContext);
            // The card id is the attachment's reference id, which is the id the delete paths look
            // up.
            cvAttachment.setId(attachmentFile.getReferenceId());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // The margins are in dp: 5 on top and bottom, 10 on the right, and none on the left,
            // which spaces the cards along the strip.
            cvAttachment.setLayoutParams(params);
            ((ViewGroup.MarginLayoutParams) cvAttachment.getLayoutParams()).setMargins(0, AppUtils.dpToPx(mContext, 5),
                    AppUtils.dpToPx(mContext, 10), AppUtils.dpToPx(mContext, 5));
            cvAttachment.requestLayout();
            cvAttachment.setRadius(AppUtils.dpToPx(mContext, 15));
            cvAttachment.setContentPadding(AppUtils.dpToPx(mContext, 10),
                    AppUtils.dpToPx(mContext, 10),
                    AppUtils.dpToPx(mContext, 10),
                    AppUtils.dpToPx(mContext, 10));
            cvAttachment.setCardBackgroundColor(getResources().getColor(android.R.color.darker_gray));
            cvAttachment.setMaxCardElevation(15);
            cvAttachment.setCardElevation(9);

            ImageView iv = new ImageView(mContext);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            iv.setLayoutParams(layoutParams);

            // Only these three types set an icon. Any other type leaves the ImageView without an
            // image.
            switch (attachmentFile.getAttachmentFileType()) {
                case DOCUMENT:
                    iv.setImageResource(R.drawable.ic_generic_file);
                    iv.setContentDescription(getResources().getString(R.string.cd_attached_file));
                    break;
                case AUDIO:
                    iv.setImageResource(R.drawable.ic_audio_file);
                    iv.setContentDescription(getResources().getString(R.string.cd_attached_audio));
                    break;
                case IMAGE:
                    iv.setImageResource(R.drawable.ic_image_file);
                    iv.setContentDescription(getResources().getString(R.string.cd_attached_image));
                    break;
            }

            iv.setColorFilter(ContextCompat.getColor(mContext, android.R.color.white));

            cvAttachment.addView(iv);
            llAttachments.addView(cvAttachment);

            // A long press toggles selection and the card colour, vibrates for 200 ms, then shows
            // the delete menu item only while at least one attachment is selected.
            cvAttachment.setOnLongClickListener(view -> {

                CardView clickedCard = (CardView) view;
                if (attachmentFile.isSelected()) {

                    clickedCard.setCardBackgroundColor(getResources().getColor(android.R.color.darker_gray));
                    attachmentFile.setSelected(false);
                }
                else {

                    clickedCard.setCardBackgroundColor(getResources().getColor(R.color.colorAccent));
                    attachmentFile.setSelected(true);
                }

                // Vibrate
                Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
                if (vibrator != null) {
                    // VibrationEffect exists only from API 26. Older devices use the deprecated
                    // duration overload.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        vibrator.vibrate(VibrationEffect.createOneShot(200,
                                VibrationEffect.DEFAULT_AMPLITUDE));
                    }
                    else {
                        vibrator.vibrate(200);
                    }
                }

                boolean anySelected = false;

                for (Map.Entry<String, AttachmentFile> entry : mAttachmentFileMap.entrySet()) {

                    if (entry.getValue().isSelected()) {
                        anySelected = true;
                        break;
                    }
                }

                if (anySelected) {
                    mMenu.findItem(R.id.delete_attachments_file).setVisible(true);
                }
                else {
                    mMenu.findItem(R.id.delete_attachments_file).setVisible(false);
                }

                return true;
            });

            cvAttachment.setOnClickListener(view -> {

                // Build file
                File file = new File(attachmentFile.getPath());
                if (file.exists()) {

                    try {
                        // Build uri
                        Uri uri = FileProvider.getUriForFile(mContext, "com.example.diary.provider", file);

                        // Build attach document intent
                        Intent attachDocumentIntent = new Intent(Intent.ACTION_VIEW);
                        switch (attachmentFile.getExtension()) {
                            case "doc":
                            case "docx":
                                // Word document
                                attachDocumentIntent.setDataAndType(uri, "application/msword");
                                break;
                            case "pdf":
                                // PDF file
                                attachDocumentIntent.setDataAndType(uri, "application/pdf");
                                break;
                            case "ppt":
                            case "pptx":
                                // Powerpoint file
                                attachDocumentIntent.setDataAndType(uri, "application/vnd.ms-powerpoint");
                                break;
                            case "xls":
                            case "xlsx":
                                // Excel file
                                attachDocumentIntent.setDataAndType(uri, "application/vnd.ms-excel");
                                break;
                            case "rtf":
                                // RTF file
                                attachDocumentIntent.setDataAndType(uri, "application/rtf");
                                break;
                            case "wav":
                            case "mp3":
                                // WAV audio file
                                attachDocumentIntent.setDataAndType(uri, "audio/x-wav");
                                break;
                            case "gif":
                                // GIF file
                                attachDocumentIntent.setDataAndType(uri, "image/gif");
                                break;
                            case "jpg":
                            case "jpeg":
                            case "png":
                                // JPG and PNG files
                                attachDocumentIntent.setDataAndType(uri, "image/*");
                                break;
                            case "txt":
                                // Text file
                                attachDocumentIntent.setDataAndType(uri, "text/plain");
                                break;
                            case "3gp":
                            case "mpg":
                            case "mpeg":
                            case "mpe":
                            case "mp4":
                            case "avi":
                                // Video files
                                attachDocumentIntent.setDataAndType(uri, "video/*");
                                break;
                            default:
                                attachDocumentIntent.setDataAndType(uri, "*/*");
                                break;
                        }

                        attachDocumentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // The viewer app needs this grant to read the FileProvider URI, because
                        // the file itself is private to this app.
                        attachDocumentIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        mContext.startActivity(attachDocumentIntent);

                    } catch (ActivityNotFoundException ex) {

                        // Print exception for debug mode
                        ex.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Delete all attachment files associated with the note to be sent
     */
    void clearAttachments () {

        // Unlike the menu action, this removes every attachment, selected or not, and deletes its
        // file from storage.
        Iterator<Map.Entry<String, AttachmentFile>> it =
                mAttachmentFileMap.entrySet().iterator();

        while(it.hasNext()) {

            // Get first element
            Map.Entry<String, AttachmentFile> entry = it.next();

            // Attachment selected
            AttachmentFile attachmentFile = entry.getValue();

            // Rebuild layout
            if (mRootView != null && attachmentFile != null) {

                // Remove view
                llAttachments.removeView(mRootView.
                        findViewById(attachmentFile.getReferenceId()));

                // Remove from map
                it.remove();

                // Remove file from storage
                deleteAttachmentFile(attachmentFile.getPath());

                // Hide menu icon
                mMenu.findItem(R.id.delete_attachments_file).
                        setVisible(false);

                if (mAttachmentFileMap.isEmpty()) {
                    hsAttachments.setVisibility(View.GONE);
                }
            }
        }

        // Clear body note
        etNote.setText("");
    }

    /**
     * Delete the attached file when it lies in the app's own storage
     * @param path Path of file complete with the file name
     */
    private void deleteAttachmentFile(String path) {

        try {
            // Paths that do not contain this string are never deleted, so only files under the
            // app's own directories are removed.
            if (path.contains("com.example.diary")) {

                File file = new File(path);
                // Deletion is tried three ways in turn: the plain path, then the canonical path,
                // then Context.deleteFile by bare name, which looks only in the app's private
                // files directory.
                boolean delete = file.delete();
                if (!delete) {

                    if (file.exists()) {

                        if (!file.getCanonicalFile().delete()) {

                            if (file.exists()) {

                                mContext.deleteFile(file.getName());
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {

            //Print exception for debug mode
            e.printStackTrace();
        }

    }
}
