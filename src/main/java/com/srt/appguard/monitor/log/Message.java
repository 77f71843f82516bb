/*
 * Carries one monitor event across the binder as a Parcelable. writeToParcel and CREATOR must keep
 * the same field order: type name, date, text, meta count, then a type name and a value for each
 * meta entry.
 */
package com.srt.appguard.monitor.log;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A log message a monitored app sends to the monitor service: its type, when it happened, the
 * permission concerned (or a text) and meta values such as a URI or a phone number.
 */
public class Message implements Parcelable {
	public enum Type {
		ALLOW,
		DENY,
		ERROR,
		WARNING,
		INFO,
		DEBUG
	}

	public static final Parcelable.Creator<Message> CREATOR = new Parcelable.Creator<Message>() {
		@Override
		public Message createFromParcel(Parcel in) {
			// Type.valueOf throws IllegalArgumentException on a name this side's enum lacks, so
			// sender and receiver need the same Type values.
			Type type = Type.valueOf(in.readString());
			long date = in.readLong();
			String message = in.readString();
			// The count written first sizes the array. Each entry then reads its type name before
			// its value, for example URI followed by the URI text.
			Meta[] meta = new Meta[in.readInt()];
			for (int i = 0; i < meta.length; i++) {
				meta[i] = new Meta(Meta.MetaType.valueOf(in.readString()), in.readString());
			}
			return new Message(type, date, message, meta);
		}

		@Override
		public Message[] newArray(int size) {
			return new Message[size];
		}
	};

	private final Type type;
	private final long date;
	private final String message;
	private final Meta[] meta;

	public Message(Type type, long date, String message, Meta... meta) {
		this.type = type;
		this.date = date;
		this.message = message;
		this.meta = meta;
	}

	public Type getType() {
		return type;
	}

	public long getDate() {
		return date;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * The value of the first meta entry of that type, or null if there is none.
	 */
	public String getMetaValue(Meta.MetaType metaType) {
		// Entries are scanned in order, so with two URI entries the first one wins.
		for (Meta entry : meta) {
			if (entry.type == metaType) {
				return entry.value;
			}
		}
		return null;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(type.name());
		out.writeLong(date);
		out.writeString(message);
		out.writeInt(meta.length);
		for (Meta entry : meta) {
			out.writeString(entry.type.name());
			out.writeString(entry.value);
		}
	}
}
