/*
 * Loads configuration in three steps at construction: it parses key/value defaults from an XML
 * resource and hands them to Firebase Remote Config, passes the same resource to ConfigXmlLoader,
 * then starts a fetch-and-activate whose completion listener copies five string parameters into
 * the ProjectData singleton. All work starts in the constructor, and the fetch result arrives
 * later on the main thread, so ProjectData can still hold earlier values right after construction
 * returns.
 */
package app.state;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import app.util.ConfigXmlLoader;

import com.almetor.even.monzino.R;
import com.almetor.even.monzino.models.common.ProjectData;

import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RemoteConfigLoader {

    public FirebaseRemoteConfig remoteConfig;
    public Context context;

    public RemoteConfigLoader(Context context)
    {
        this.context=context;
        // This is the shared Firebase instance, so the defaults and fetched values set below apply
        // to every user of it, not only to this loader.
        remoteConfig = FirebaseRemoteConfig.getInstance();
        //Either via XML or set parameter keys and default values.
        // Stays empty if the resources are null or parsing fails. The later steps still run with
        // whatever entries were collected.
        HashMap<String, Object> defaults = new HashMap<>();
        try {
            Resources resources = context.getResources();
            if (resources == null) {
                Log.e("FirebaseRemoteConfig",
                        "Could not find the resources of the current context while trying to set defaults from an XML.");
            } else {
                XmlResourceParser xml = resources.getXml(R.xml.remote_config_defaults);
                int eventType = xml.getEventType();
                String currentTag = null;
                String key = null;
                String value = null;
                // Pull-parse loop: a START_TAG remembers its name, TEXT under a key or value tag
                // is kept, and the end of an entry commits the pair; for example
                // <entry><key>url</key><value>x</value></entry> yields url mapped to x.
                for (; eventType != XmlPullParser.END_DOCUMENT; eventType = xml.next()) {
                    if (eventType == XmlPullParser.START_TAG) {
                        currentTag = xml.getName();
                    } else if (eventType == XmlPullParser.END_TAG) {
                        // A repeated key overwrites the earlier value in the map; an entry missing
                        // either part is skipped with a warning, and both are reset so a half-read
                        // pair never leaks into the next entry.
                        if (xml.getName().equals("entry")) {
                            if (key != null && value != null) {
                                defaults.put(key, value);
                            } else {
                                Log.w("FirebaseRemoteConfig",
                                        "An entry in the defaults XML has an invalid key and/or value tag.");
                            }
                            key = null;
                            value = null;
                        }
                        // Clearing the tag on every end tag stops text after a closing tag from
                        // being taken as key or value text.
                        currentTag = null;
                    } else if (eventType == XmlPullParser.TEXT && currentTag != null) {
                        switch (currentTag) {
                            case "key":
                                key = xml.getText();
                                break;
                            case "value":
                                value = xml.getText();
                                break;
                            default:
                                Log.w("FirebaseRemoteConfig",
                                        "Encountered an unexpected tag while parsing the defaults XML.");
                                break;
                        }
                    }
                }
                // Reached only when parsing finishes without an exception.
                xml.close();
            }
        } catch (XmlPullParserException | IOException e) {
            Log.e("FirebaseRemoteConfig", "Encountered an error while parsing the defaults XML file.", e);
        }
        // The defaults task is not awaited; the fetch below starts right after it.
        remoteConfig.setDefaultsAsync(defaults);


        ConfigXmlLoader.loadProjectConfig(context,R.xml.remote_config_defaults, "entry");


        // fetch the remote values, then activate them
        Task<Boolean> fetchTask = remoteConfig.fetchAndActivate();


        // Only when task.isSuccessful() is true are the five strings copied into the ProjectData
        // singleton. Otherwise only a line is logged, and ProjectData keeps its earlier values.
        OnCompleteListener<Boolean> listener = task -> {


                if (task.isSuccessful()) {

                    Log.d("RemoteConfigLoader", "Config params updated: " + task.getResult());

                    Log.d("RemoteConfigLoader", "AppConfiguration::fetchConfiguration()-Caricamento effettuato");

                    // These five key names must match the keys in the defaults XML for those
                    // defaults to apply.
                    String url = remoteConfig.getString("url");
                    String servlet_name = remoteConfig.getString("servlet_name");
                    String typereq = remoteConfig.getString("typereq");
                    String classname = remoteConfig.getString("classname");
                    String version_classname = remoteConfig.getString("version_classname");

                    ProjectData.getInstance().setUrl(url);
                    ProjectData.getInstance().setClassname(classname);
                    ProjectData.getInstance().setTypereq(typereq);
                    ProjectData.getInstance().setServletName(servlet_name);
                    ProjectData.getInstance().setVersionClassname(version_classname);


                } else {
                    Log.d("RemoteConfigLoader", "AppConfiguration::fetchConfiguration()-Caricamento fallito");

                }

        };
        // The listener is posted to the main thread, so the ProjectData setters run there.
        fetchTask.addOnCompleteListener(TaskExecutors.MAIN_THREAD, listener);
    }
}
