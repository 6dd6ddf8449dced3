package app.state;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.Log;

import c.b.a.b.c.p.d_2;
import c.b.a.b.j.d0;
import c.b.a.b.j.g_2;
import c.b.b.s.a_2;
import c.b.b.s.e_2;
import c.b.b.s.f_2;
import c.b.b.s.i;
import c.b.b.s.k.k;
import app.util.ConfigXmlLoader;

import com.almetor.even.monzino.R;
import com.almetor.even.monzino.models.common.ProjectData;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the defaults from R.xml.remote_config_defaults and registers them with the remote config.
 * It then starts a fetch and, when the fetch task completes, copies five values into ProjectData.
 */
public class RemoteConfigLoader {

    public f_2 remoteConfig;
    public Context context;

    /**
     * All work happens in the constructor. Constructing this class always starts a fetch.
     */
    public RemoteConfigLoader(Context context)
    {
        this.context=context;
        c.b.b.c_2 firebaseApp = c.b.b.c_2.f();
        firebaseApp.a();
        f_2 config = firebaseApp.d.a(i.class).a("firebase");
        remoteConfig = config;
        //Either via XML or set parameter keys and default values.
        Context configContext = config.a;
        // Stays empty if the resources are null or parsing fails. The later steps still run with
        // whatever entries were collected.
        HashMap<String, String> defaults = new HashMap<>();
        try {
            Resources resources = configContext.getResources();
            if (resources == null) {
                Log.e("FirebaseRemoteConfig",
                        "Could not find the resources of the current context while trying to set defaults from an XML.");
            } else {
                XmlResourceParser xml = resources.getXml(R.xml.remote_config_defaults);
                int eventType = xml.getEventType();
                String currentTag = null;
                String key = null;
                String value = null;
                // An entry is stored only if both key and value text appear before its closing
                // entry tag. Clearing key and value after each entry stops a partial entry from
                // mixing into the next one.
                for (; eventType != XmlPullParser.END_DOCUMENT; eventType = xml.next()) {
                    if (eventType == XmlPullParser.START_TAG) {
                        currentTag = xml.getName();
                    } else if (eventType == XmlPullParser.END_TAG) {
                        if (xml.getName().equals("entry")) {
                            if (key != null && value != null) {
                                // With a duplicate key, the later entry overwrites the earlier
                                // one.
                                defaults.put(key, value);
                            } else {
                                Log.w("FirebaseRemoteConfig",
                                        "An entry in the defaults XML has an invalid key and/or value tag.");
                            }
                            key = null;
                            value = null;
                        }
                        // Cleared on every end tag, so whitespace text between tags is not taken
                        // as a key or value.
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
            }
        } catch (XmlPullParserException | IOException e) {
            Log.e("FirebaseRemoteConfig", "Encountered an error while parsing the defaults XML file.", e);
        }
        try {
            // declares the JSONException handled below
            if (false) {
                throw (JSONException) null;
            }
            c.b.b.s.k.f_2.b_2 builder = c.b.b.s.k.f_2.a();
            builder.a = new JSONObject(defaults);
            c.b.b.s.k.f_2 defaultsContainer = builder.a();
            config.f.a(defaultsContainer).a(a_2.a);
        } catch (JSONException e) {
            Log.e("FirebaseRemoteConfig", "The provided defaults map could not be processed.", e);
            d_2.b((Object) null);
        }


        // The same XML resource is parsed a second time here, using the "entry" tag name.
        ConfigXmlLoader.loadProjectConfig(context,R.xml.remote_config_defaults, "entry");


        // fetch the remote values, then activate them
        f_2 fetchConfig = remoteConfig;
        k fetchHandler = fetchConfig.g;
        long minimumFetchInterval = fetchHandler.h.a.getLong("minimum_fetch_interval_in_seconds", k.j);
        // Developer mode forces an interval of 0. Otherwise the stored minimum is used, falling
        // back to k.j when none is stored.
        long fetchInterval = fetchHandler.h.a.getBoolean("is_developer_mode_enabled", false) ? 0L : minimumFetchInterval;
        g_2 fetchTask = fetchHandler.f.b()
                .b(fetchHandler.c_4, previousTask -> k.a(fetchHandler, fetchInterval, previousTask))
                .a(e_2.a)
                .a(fetchConfig.c_4, new c.b.b.s.c_2(fetchConfig));


        // Only when task.d() is true are the five strings copied into the ProjectData singleton.
        // Otherwise only a line is logged, and ProjectData keeps its earlier values.
        c.b.a.b.j.c_2 listener = task -> {


                if (task.d()) {

                    Log.d("b", "Config params updated: " + task.b());

                    Log.d("b", "AppConfiguration::fetchConfiguration()-Caricamento effettuato");

                    String url = remoteConfig.a("url");
                    String servlet_name = remoteConfig.a("servlet_name");
                    String typereq = remoteConfig.a("typereq");
                    String classname = remoteConfig.a("classname");
                    String version_classname = remoteConfig.a("version_classname");

                    ProjectData.getInstance().setUrl(url);
                    ProjectData.getInstance().setClassname(classname);
                    ProjectData.getInstance().setTypereq(typereq);
                    ProjectData.getInstance().setServletName(servlet_name);
                    ProjectData.getInstance().setVersionClassname(version_classname);


                } else {
                    Log.d("b", "AppConfiguration::fetchConfiguration()-Caricamento fallito");

                }

        };
        ((d0) fetchTask).a(c.b.a.b.j.i.a, listener);
    }
}
