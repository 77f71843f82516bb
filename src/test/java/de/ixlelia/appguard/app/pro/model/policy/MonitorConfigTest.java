/*
 * Robolectric tests check three things: the per-app monitor config file mirrors the app's policy
 * settings and recorded Internet hosts, only some permissions' policies are marked mutable, and
 * MonitorConfig escapes XML-special characters. setUp installs a fake app with four permissions
 * and runs a database sync, so the provider holds the app, its policies and its policy settings
 * before any test body runs. Small helpers read two provider columns into a map, add host rows,
 * and turn a written XML file into maps of elements keyed by one of their attributes.
 */
package de.ixlelia.appguard.app.pro.model.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.srt.appguard.monitor.MonitorConfig;

import de.ixlelia.appguard.app.pro.Device;
import de.ixlelia.appguard.app.pro.provider.HostsContract;
import de.ixlelia.appguard.app.pro.provider.PoliciesContract;
import de.ixlelia.appguard.app.pro.provider.PolicySettingsContract;
import de.ixlelia.appguard.app.pro.security.AppUpdater;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

@RunWith(RobolectricTestRunner.class)
public class MonitorConfigTest {
    private static final String NOTES = "com.example.notes";
    private static final String INTERNET = "android.permission.INTERNET";
    private static final String READ_CONTACTS = "android.permission.READ_CONTACTS";
    private static final String VIBRATE = "android.permission.VIBRATE";
    private static final String NETWORK_STATE = "android.permission.ACCESS_NETWORK_STATE";
    /**
     * The app is never installed with this permission, yet both tests expect an entry and a
     * mutable policy row for it.
     */
    private static final String MEDIA = "appguard.permission.ACCESS_MEDIA_STORAGE";

    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();

    @Before
    public void setUp() throws Exception {
        // Version 3 and the four permissions of the fake app; the sync on the next line must
        // follow so the provider sees them.
        Device.installApp(NOTES, "Notes", 3, INTERNET, READ_CONTACTS, VIBRATE, NETWORK_STATE);
        new AppUpdater(context).updateDatabase();
    }

    /**
     * Projects exactly two columns and maps the first to the second as strings, so an integer
     * column such as mutable comes back as "1" or "0"; a repeated key keeps the last row read.
     */
    private Map<String, String> rows(Uri uri, String key, String value) {
        Map<String, String> rows = new HashMap<String, String>();
        Cursor cursor = resolver.query(uri, new String[] { key, value }, null, null, null);
        while (cursor.moveToNext()) {
            rows.put(cursor.getString(0), cursor.getString(1));
        }
        cursor.close();
        return rows;
    }

    /**
     * The host row is created without a state, and its id is parsed from the returned URI to set
     * one; a null state leaves the host undecided, which the config test expects to show as an
     * entry without a value attribute.
     */
    private void addHost(String host, String state) {
        Uri row = resolver.insert(HostsContract.getPackageHostsUri(NOTES), values("host", host));
        if (state != null) {
            resolver.update(HostsContract.getHostUri(ContentUris.parseId(row)), values("state", state), null, null);
        }
    }

    private static ContentValues values(String key, String value) {
        ContentValues values = new ContentValues();
        values.put(key, value);
        return values;
    }

    private static Element parse(File file) throws Exception {
        // Returns the root element of the parsed file.
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
    }

    private static Map<String, Element> children(Element parent, String tag, String keyAttribute) {
        Map<String, Element> children = new LinkedHashMap<String, Element>();
        // getElementsByTagName searches all descendants, not only direct children, and the
        // LinkedHashMap keeps document order; a repeated key attribute keeps the last element.
        NodeList nodes = parent.getElementsByTagName(tag);
        for (int i = 0; i < nodes.getLength(); i++) {
            Element element = (Element) nodes.item(i);
            children.put(element.getAttribute(keyAttribute), element);
        }
        return children;
    }

    @Test
    public void monitorConfigHoldsPolicyStatesAndInternetHosts() throws Exception {
        addHost("api.example.com", "ALLOWED");
        addHost("ads.example.net", "DENIED");
        addHost("cdn.example.org", null);
        // Finds the id of the READ_CONTACTS setting by mapping policy names to setting ids for
        // this package.
        String contactsSetting = rows(PolicySettingsContract.uriForPackage(NOTES), "policyName", "_id").get(READ_CONTACTS);
        ContentValues disabled = new ContentValues();
        disabled.put("enabled", false);
        // Exactly one row must change, which also proves the lookup found the setting.
        assertEquals(1, resolver.update(PolicySettingsContract.CONTENT_URI, disabled, "_id=?", new String[] { contactsSetting }));

        assertTrue(PolicyWriter.writeMonitorConfig(context, NOTES));

        // The writer is expected to place the file at filesDir/policies/<package>.xml.
        Element monitor = parse(new File(new File(context.getFilesDir(), "policies"), NOTES + ".xml"));
        Map<String, Element> permissions = children(monitor, "permission", "name");
        // Every permission stays enabled except READ_CONTACTS, whose setting was just disabled.
        assertEquals(Map.of(INTERNET, "true", READ_CONTACTS, "false", VIBRATE, "true", NETWORK_STATE, "true", MEDIA, "true"),
                attributes(permissions, "enabled"));
        Map<String, Element> metas = children(permissions.get(INTERNET), "meta", "name");
        // Only the INTERNET permission carries meta, and its only meta is the host map.
        assertEquals(Collections.singleton("hosts"), metas.keySet());
        Map<String, Element> hosts = children(metas.get("hosts"), "entry", "key");
        // getAttribute returns an empty string for a missing attribute, so the undecided host
        // compares as empty here.
        assertEquals(Map.of("api.example.com", "ALLOWED", "ads.example.net", "DENIED", "cdn.example.org", ""),
                attributes(hosts, "value"));
        // A host without a decision carries no value.
        assertFalse(hosts.get("cdn.example.org").hasAttribute("value"));
        // The disabled, non-Internet permission has no meta elements at all.
        assertEquals(0, permissions.get(READ_CONTACTS).getElementsByTagName("meta").getLength());
    }

    private static Map<String, String> attributes(Map<String, Element> elements, String attribute) {
        Map<String, String> values = new HashMap<String, String>();
        for (Map.Entry<String, Element> element : elements.entrySet()) {
            // Missing attributes come out as empty strings, as DOM getAttribute gives them.
            values.put(element.getKey(), element.getValue().getAttribute(attribute));
        }
        return values;
    }

    @Test
    public void policiesOfCoveredPermissionsAreMutable() throws Exception {
        // INTERNET, READ_CONTACTS and MEDIA are expected to be mutable; VIBRATE and
        // ACCESS_NETWORK_STATE are not.
        Map<String, String> expected = Map.of(INTERNET, "1", READ_CONTACTS, "1", MEDIA, "1", VIBRATE, "0", NETWORK_STATE, "0");
        assertEquals(expected, rows(PoliciesContract.policiesUri, "policyName", "mutable"));
        // A later sync updates the rows it finds and keeps the same answer.
        new AppUpdater(context).updateDatabase();
        assertEquals(expected, rows(PoliciesContract.policiesUri, "policyName", "mutable"));
    }

    @Test
    public void configValuesAreEscapedAsXml() throws Exception {
        MonitorConfig config = new MonitorConfig();
        config.setPermissionStatus(INTERNET, false);
        Map<String, String> hosts = new LinkedHashMap<String, String>();
        // The key holds an ampersand and the value angle brackets and quotes, all of which must be
        // escaped to stay well-formed.
        hosts.put("a&b.example.com", "<\"ALLOWED\">");
        config.setPermissionMetaInfo(INTERNET, "hosts", hosts);
        File file = new File(context.getCacheDir(), "escaped.xml");
        config.write(file);

        // Parsing succeeds only if the file is well-formed XML, and the parser unescapes
        // attributes, so the original strings must come back unchanged.
        Element entry = (Element) parse(file).getElementsByTagName("entry").item(0);
        assertEquals("a&b.example.com", entry.getAttribute("key"));
        assertEquals("<\"ALLOWED\">", entry.getAttribute("value"));
    }
}
