/*
 * Collects a monitored app's policy in memory and writes it as one XML file. Callers set
 * permission states and meta maps in any order, then call write. Meta maps are written only under
 * a permission that also has a status, and the file lists permissions in the order they were first
 * set.
 */
package com.srt.appguard.monitor;

import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The policy a monitored app enforces: for each permission whether it is enabled, and named meta
 * maps such as the INTERNET permission's hosts with their states. Written as plain XML:
 * {@code <monitor><permission name=".." enabled=".."><meta name=".."><entry key=".." value=".."/>}.
 */
public class MonitorConfig {
	/**
	 * Insertion ordered, so the XML keeps the order of first setPermissionStatus calls; setting a
	 * permission again replaces its value but keeps its place.
	 */
	private final Map<String, Boolean> permissions = new LinkedHashMap<String, Boolean>();
	private final Map<String, Map<String, Map<?, ?>>> metaInfo = new HashMap<String, Map<String, Map<?, ?>>>();

	public void setPermissionStatus(String permission, boolean enabled) {
		permissions.put(permission, enabled);
	}

	/**
	 * Stores the given map itself, so changes made to it before write still show in the file. A
	 * second call with the same name replaces the earlier map.
	 */
	public void setPermissionMetaInfo(String permission, String name, Map<?, ?> values) {
		if (!metaInfo.containsKey(permission)) {
			metaInfo.put(permission, new LinkedHashMap<String, Map<?, ?>>());
		}
		metaInfo.get(permission).put(name, values);
	}

	public void write(File file) throws IOException {
		// Creates or truncates the file. If serializing fails, the finally block still closes the
		// stream, which can leave a partial file behind.
		FileOutputStream out = new FileOutputStream(file);
		try {
			XmlSerializer xml = Xml.newSerializer();
			xml.setOutput(out, "UTF-8");
			xml.startDocument("UTF-8", true);
			xml.startTag(null, "monitor");
			for (Map.Entry<String, Boolean> permission : permissions.entrySet()) {
				xml.startTag(null, "permission");
				xml.attribute(null, "name", permission.getKey());
				xml.attribute(null, "enabled", permission.getValue().toString());
				Map<String, Map<?, ?>> metas = metaInfo.get(permission.getKey());
				if (metas != null) {
					for (Map.Entry<String, Map<?, ?>> meta : metas.entrySet()) {
						xml.startTag(null, "meta");
						xml.attribute(null, "name", meta.getKey());
						for (Map.Entry<?, ?> entry : meta.getValue().entrySet()) {
							xml.startTag(null, "entry");
							xml.attribute(null, "key", String.valueOf(entry.getKey()));
							// A host without a decision has no value attribute.
							if (entry.getValue() != null) {
								xml.attribute(null, "value", String.valueOf(entry.getValue()));
							}
							xml.endTag(null, "entry");
						}
						xml.endTag(null, "meta");
					}
				}
				xml.endTag(null, "permission");
			}
			xml.endTag(null, "monitor");
			xml.endDocument();
		} finally {
			out.close();
		}
	}
}
