/*
 * Drives the diary screen of MainActivity under Robolectric, with a local server started through
 * AppDriver receiving what the app sends. Setup clears FileProvider's static root cache and
 * registers a camera activity so the attach chooser can offer it. It then logs in and opens the
 * diary from the navigation drawer. Tests act through helpers that click a view and feed the
 * activity result back with shadowOf(main).receiveResult: pick for attachments, record and end for
 * audio, confirm for dialogs. Checks cover the cards in ll_attachments, the copies kept in the
 * app's external files dirs by type, toasts, dialogs and the JSON the server recorded. Teardown
 * stops the server and clears the fake microphone so it cannot reach the next test.
 */
package com.almetor.even.monzino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;

import com.almetor.even.monzino.activities.main.MainActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import server.StandInServer;

/** The diary, from the drawer of the main screen: attachments, audio, delete, cancel and send. */
@RunWith(RobolectricTestRunner.class)
public class DiaryTest {

    AppDriver app;
    StandInServer server;
    MainActivity main;
    /**
     * One CardView child per attachment, in the order attached; card(i) indexes into it and it is
     * looked up only after the diary is shown.
     */
    ViewGroup cards;

    @Before
    public void openDiary() throws Exception {
        app = new AppDriver();
        // FileProvider keeps the roots it found in a static map, which would outlive this test's storage.
        java.lang.reflect.Field roots = FileProvider.class.getDeclaredField("sCache");
        // The cache field is private, so it must be made accessible, and it is static, so get is
        // called with a null receiver.
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        server = app.startServer();
        // The device has a camera app, which the attach button looks for.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "com.android.camera.Camera";
        // The match is registered for a bare ACTION_IMAGE_CAPTURE intent, so the package manager
        // resolves the camera intent the chooser builds.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        main = (MainActivity) app.login("mario", "secret");
        app.settle(300);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_diary, 0);
        app.pass(0);
        // The diary layout exists only after the drawer action has run, which is why the lookup
        // comes after pass(0).
        cards = main.findViewById(R.id.ll_attachments);
    }

    @After
    public void stopServer() {
        server.stop();
        ShadowAudioRecord.clearSource();
    }

    /** Taps attach and answers the chooser with a document provider's uri of that name. */
    Intent pick(String name, String content) {
        // The name becomes the uri's last segment, so its extension is what the test gives the
        // app: a .pdf name leads to a stored copy and a .txt name to a refusal.
        Uri uri = Uri.parse("content://com.android.providers.downloads.documents/document/" + name);
        // Registering the stream lets the app's ContentResolver open this uri and read the given
        // bytes when it copies the attachment.
        shadowOf(main.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(content.getBytes()));
        return pick(uri);
    }

    Intent pick(Uri uri) {
        main.findViewById(R.id.ib_attach_file).performClick();
        // Taking the chooser intent consumes it, so each pick needs its own attach click, and the
        // same intent object must be passed back to receiveResult to match the request.
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
        return chooser;
    }

    /** The files of that kind in the app's storage. */
    File[] stored(String type) {
        // Lists the app's external files dir for a type such as DIRECTORY_DOCUMENTS; listFiles
        // gives no order, so callers index [0] only when they expect a single file.
        return main.getExternalFilesDir(type).listFiles();
    }

    CardView card(int i) {
        return (CardView) cards.getChildAt(i);
    }

    void confirm() {
        // Clicks the positive button of whatever dialog was shown last, then runs pending work so
        // the dialog's effects are visible to the next assertion.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.pass(0);
    }

    /** A microphone giving 200 ms of a known byte pattern per read; counts the bytes it gave. */
    static class Microphone implements ShadowAudioRecord.AudioRecordSource {
        /**
         * Running total of bytes handed out. It is written on the recording thread and read by the
         * test thread, hence volatile.
         */
        volatile int given;

        @Override
        public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
            try {
                // 200 ms per read makes elapsed time grow in steps the test can wait on: one
                // second of recording takes about five reads.
                Thread.sleep(200);
            } catch (InterruptedException e) {
                // An interrupted read returns 0 bytes, so stopping the recorder ends the read
                // without adding to given.
                return 0;
            }
            // Each byte equals the low 8 bits of its position in the whole stream, since given is
            // the count before this read. With given 3840, the next read starts with (byte) 3840.
            // The WAV test checks stored samples against this.
            for (int i = 0; i < size; i++) data[offset + i] = (byte) (given + i);
            given += size;
            return size;
        }
    }

    Intent recording;

    /** Taps the microphone button and opens the recorder it starts. */
    ViewGroup record(Microphone mic) throws Exception {
        ShadowAudioRecord.setSource(mic);
        main.findViewById(R.id.ib_record_audio_file).performClick();
        // Kept so end() can return the recorder's result against the same request intent.
        recording = shadowOf(main).getNextStartedActivityForResult().intent;
        Activity recorder = app.start(recording);
        // The recorder's layout root: child 0 is the elapsed-time label and every child is read as
        // a TextView by end().
        return (ViewGroup) ((ViewGroup) recorder.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Taps that button of the recorder and hands its result back to the diary. */
    void end(ViewGroup recorder, String button) {
        // Matches buttons by visible label, so a label change in the recorder breaks this lookup,
        // and a missing label leads to the isFinishing assertion failing.
        for (int i = 0; i < recorder.getChildCount(); i++)
            if (button.equals(((TextView) recorder.getChildAt(i)).getText().toString())) recorder.getChildAt(i).performClick();
        Activity activity = app.current;
        assertTrue(activity.isFinishing());
        // Hands the recorder's own result code and data to the diary, as the framework would on
        // finish.
        shadowOf(main).receiveResult(recording, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        // Resets the driver's current activity, so later driver calls act on the main screen
        // again.
        app.current = main;
    }

    @Test
    public void attachesPickedDocumentAndPhotoAndOpensThem() throws Exception {
        // A real file in public Downloads, picked by its file uri, so copying and the check that
        // the original survives both work on actual storage.
        File download = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "referto.pdf");
        download.getParentFile().mkdirs();
        Files.write(download.toPath(), "%PDF-1.4 referto".getBytes());
        Intent chooser = pick(Uri.fromFile(download));
        // The chooser offers the image picker, the camera and any file.
        assertEquals(Intent.ACTION_PICK, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        Parcelable[] others = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, ((Intent) others[0]).getAction());
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) others[1]).getAction());
        assertEquals(View.VISIBLE, main.findViewById(R.id.hs_attachments).getVisibility());
        assertEquals(main.getString(R.string.cd_attached_file), ((ViewGroup) card(0)).getChildAt(0).getContentDescription());
        File[] docs = stored(Environment.DIRECTORY_DOCUMENTS);
        assertEquals(1, docs.length);
        // The copy is renamed DOC_, eight digits, underscore, six digits, underscore, a number,
        // keeping the .pdf extension; the name is printed on failure.
        assertTrue(docs[0].getName(), docs[0].getName().matches("DOC_\\d{8}_\\d{6}_\\d+\\.pdf"));
        assertEquals("%PDF-1.4 referto", new String(Files.readAllBytes(docs[0].toPath())));
        // Attaching copies the picked file and leaves the picked original in place.
        assertTrue(download.exists());

        // The camera writes its photo where the chooser's camera intent says.
        main.findViewById(R.id.ib_attach_file).performClick();
        chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        // The camera entry is the first of the initial intents; its EXTRA_OUTPUT is a content uri
        // from the app's provider, not a file uri.
        Uri photo = ((Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0]).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.example.diary.provider", photo.getAuthority());
        // The app has already created the target file in Pictures before the camera runs, so the
        // test writes the photo bytes into it. The null result data then stands for a camera
        // reply, and an image card is added.
        Files.write(stored(Environment.DIRECTORY_PICTURES)[0].toPath(), "JPEG".getBytes());
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, null);
        assertEquals(2, cards.getChildCount());
        assertEquals(main.getString(R.string.cd_attached_image), ((ViewGroup) card(1)).getChildAt(0).getContentDescription());

        // Opening a card sends ACTION_VIEW with the MIME type of the stored copy and a provider
        // uri ending in that copy's name.
        card(0).performClick();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals("com.example.diary.provider", view.getData().getAuthority());
        assertEquals(docs[0].getName(), view.getData().getLastPathSegment());
    }

    @Test
    public void refusesOtherFileTypes() {
        // A .txt document is refused with a toast, so no card is added and the attachment strip
        // stays GONE.
        pick("appunti.txt", "testo");
        assertEquals(main.getString(R.string.msg_attachment_file_not_permitted), ShadowToast.getTextOfLatestToast());
        assertEquals(0, cards.getChildCount());
        assertEquals(View.GONE, main.findViewById(R.id.hs_attachments).getVisibility());
    }

    @Test
    public void recordsAudioShowingElapsedTimeOrCancels() throws Exception {
        ViewGroup recorder = record(new Microphone());
        TextView elapsed = (TextView) recorder.getChildAt(0);
        assertEquals("00:00:00", elapsed.getText().toString());
        // Waits up to 60 × 50 ms for the label to change, then requires the first change to be
        // exactly one second, so a skipped or stuck timer fails.
        for (int i = 0; i < 60 && elapsed.getText().toString().equals("00:00:00"); i++) app.settle(50);
        assertEquals("00:00:01", elapsed.getText().toString());
        end(recorder, "Fine");
        assertEquals(1, cards.getChildCount());
        assertEquals(main.getString(R.string.cd_attached_audio), ((ViewGroup) card(0)).getChildAt(0).getContentDescription());
        File[] music = stored(Environment.DIRECTORY_MUSIC);
        assertEquals(1, music.length);
        // More than 44 bytes means the WAV file holds sample data beyond its header.
        assertTrue(music[0].length() > 44);

        // A recording ended with Annulla adds neither a card nor a file; both counts stay at one
        // from the earlier recording.
        end(record(new Microphone()), "Annulla");
        assertEquals(1, cards.getChildCount());
        assertEquals(1, stored(Environment.DIRECTORY_MUSIC).length);
    }

    @Test
    public void wavHeaderMatchesTheSamplesWritten() throws Exception {
        Microphone mic = new Microphone();
        ViewGroup recorder = record(mic);
        // 700 ms of recording gives a few 200 ms reads, enough for a non-empty data chunk.
        app.settle(700);
        end(recorder, "Fine");
        byte[] wav = Files.readAllBytes(stored(Environment.DIRECTORY_MUSIC)[0].toPath());
        ByteBuffer header = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        assertTrue(mic.given > 0);
        // File length is the 44-byte header plus every byte the microphone gave, so no sample is
        // dropped or added when stopping.
        assertEquals(44 + mic.given, wav.length);
        assertEquals("RIFF", new String(wav, 0, 4));
        // RIFF chunk size is the file length minus 8, that is 36 header bytes after it plus the
        // data.
        assertEquals(36 + mic.given, header.getInt(4));
        assertEquals("WAVEfmt ", new String(wav, 8, 8));
        // PCM format 1, two channels, 48000 Hz; byte rate 48000 × 4 and block align 4 follow from
        // 2 channels × 16 bits.
        assertEquals(1, header.getShort(20));
        assertEquals(2, header.getShort(22));
        assertEquals(48000, header.getInt(24));
        assertEquals(48000 * 4, header.getInt(28));
        assertEquals(4, header.getShort(32));
        assertEquals(16, header.getShort(34));
        assertEquals("data", new String(wav, 36, 4));
        assertEquals(mic.given, header.getInt(40));
        // Samples every 997 bytes must equal the Microphone's position pattern, proving data is
        // written in order from offset 44.
        for (int i = 0; i < mic.given; i += 997) assertEquals((byte) i, wav[44 + i]);
    }

    @Test
    public void deletesSelectedAttachments() {
        pick("referto.pdf", "pdf");
        pick("lastra.png", "png");
        // A long click selects the card and makes the delete item visible in the options menu.
        card(0).performLongClick();
        assertTrue(shadowOf(main).getOptionsMenu().findItem(R.id.delete_attachments_file).isVisible());
        shadowOf(main).clickMenuItem(R.id.delete_attachments_file);
        assertEquals(main.getString(R.string.ad_msg_delete_attachments_file),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        confirm();
        // Only the selected PDF goes: its card and stored copy are removed while the PNG's card
        // and file remain, and the delete item hides once nothing is selected.
        assertEquals(1, cards.getChildCount());
        assertEquals(0, stored(Environment.DIRECTORY_DOCUMENTS).length);
        assertEquals(1, java.util.Arrays.stream(stored(Environment.DIRECTORY_PICTURES))
                .filter(f -> f.getName().endsWith(".png")).count());
        assertFalse(shadowOf(main).getOptionsMenu().findItem(R.id.delete_attachments_file).isVisible());
    }

    @Test
    public void cancelClearsNoteAndAttachments() {
        ((EditText) main.findViewById(R.id.et_note)).setText("Mal di testa");
        pick("referto.pdf", "pdf");
        // Cancel asks for confirmation first; after confirm the note, cards, strip visibility and
        // stored copies are all reset.
        main.findViewById(R.id.btn_cancel).performClick();
        confirm();
        assertEquals("", ((EditText) main.findViewById(R.id.et_note)).getText().toString());
        assertEquals(0, cards.getChildCount());
        assertEquals(View.GONE, main.findViewById(R.id.hs_attachments).getVisibility());
        assertEquals(0, stored(Environment.DIRECTORY_DOCUMENTS).length);
    }

    @Test
    public void sendsNoteWithAttachments() throws Exception {
        ((EditText) main.findViewById(R.id.et_note)).setText("Mal di testa più forte");
        pick("referto.pdf", "%PDF referto");
        pick("lastra.png", "PNG");
        main.findViewById(R.id.btn_send).performClick();
        // Gives the send request 1500 ms to reach the server before its records are read.
        app.settle(1500);
        JsonArray notes = server.recorded().getAsJsonArray("notes");
        assertEquals(1, notes.size());
        JsonObject note = notes.get(0).getAsJsonObject();
        assertEquals(123, note.get("patientId").getAsInt());
        assertEquals("Mal di testa più forte", note.get("note").getAsString());
        JsonArray files = note.getAsJsonArray("files");
        assertEquals(2, files.size());
        for (int i = 0; i < 2; i++) {
            JsonObject file = files.get(i).getAsJsonObject();
            // Each file entry names the stored copy and gives its path, which the test reads
            // directly to compare contents.
            String name = file.get("filename").getAsString(), content = new String(Files.readAllBytes(new File(file.get("path").getAsString()).toPath()));
            // The expected content is chosen by name: DOC_*.pdf means the PDF, IMG_*.png means the
            // PNG, and any other name expects null and fails.
            assertEquals(name, name.matches("DOC_.*\\.pdf") ? "%PDF referto" : name.matches("IMG_.*\\.png") ? "PNG" : null, content);
        }
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(done.isShowing());
        assertEquals(main.getString(R.string.note_sended_success), shadowOf(done).getMessage().toString());
        // A successful send clears the cards, deletes the stored copies and empties the note.
        assertEquals(0, cards.getChildCount());
        assertEquals(0, stored(Environment.DIRECTORY_DOCUMENTS).length);
        assertEquals("", ((EditText) main.findViewById(R.id.et_note)).getText().toString());

        // An attachment alone go with a placeholder note.
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pick("lastra.png", "png");
        main.findViewById(R.id.btn_send).performClick();
        app.settle(1500);
        note = server.recorded().getAsJsonArray("notes").get(1).getAsJsonObject();
        // With an empty note and one attachment, the note sent is the fixed placeholder text.
        assertEquals("Nessuna nota inserita", note.get("note").getAsString());
        assertEquals(1, note.getAsJsonArray("files").size());

        // An attachment whose file is gone fails the request, which is not sent.
        confirm();
        pick("referto.pdf", "%PDF");
        // Deleting the stored copy before sending makes the app show system_error and send
        // nothing, so the server still has two notes.
        assertTrue(stored(Environment.DIRECTORY_DOCUMENTS)[0].delete());
        main.findViewById(R.id.btn_send).performClick();
        app.settle(1500);
        assertEquals(main.getString(R.string.system_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(2, server.recorded().getAsJsonArray("notes").size());
    }

    @Test
    public void refusesAnEmptyDiary() throws Exception {
        // With no note and no attachment, only a toast appears and the server records no note.
        main.findViewById(R.id.btn_send).performClick();
        app.settle(300);
        assertEquals(main.getString(R.string.diary_note_alert), ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.recorded().getAsJsonArray("notes").size());
    }
}
