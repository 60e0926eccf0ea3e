/*
 * Parses a cached JSON string into a NitroProgrammeList with a Gson instance that has three
 * hand-written deserialisers for the nested availability, media-set and version-type shapes. The
 * base class calls createGson to build the Gson instance, and transformString decodes with
 * getGson(). Each custom deserialiser turns Nitro timestamp strings into Dates through
 * NitroUtils.nitroDate. When a timestamp is absent or cannot be parsed, that field is left unset,
 * so the rest of the list still loads. Required text fields (name, status, id) are read with no
 * presence check, so a missing one throws NullPointerException and fails the whole parse.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.programme;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.ParseException;

import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.CachableProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.GsonStringTransformer;
import uk.co.quarator.android.iplayerradiov2.modelServices.NitroUtils;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.dataobjects.NitroAvailableVersions;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.dataobjects.NitroProgramme;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.dataobjects.NitroProgrammeList;

public final class NitroProgrammeListTransformer extends GsonStringTransformer<NitroProgrammeList> {

	public NitroProgrammeListTransformer(CachableProvider<String> provider) {
		super(provider);
	}

	@Override
	protected Gson createGson() {
		// Each adapter replaces Gson's reflective field mapping for exactly that class. Every
		// other type in the tree, including the MediaSets wrapper, is still mapped field by field.
		return new GsonBuilder()
		.registerTypeAdapter(
				NitroProgramme.Availability.VersionTypes.VersionTypeList.class,
				new NitroVersionTypeListDeserialiser())
		.registerTypeAdapter(
				NitroAvailableVersions.Version.Availabilities.Availability.class,
				new NitroProgrammeAvailableVersionsDeserialiser())
		.registerTypeAdapter(NitroAvailableVersions.Version.Availabilities.Availability.MediaSets.MediaSet.class,
				new NitroProgrammeAvailableVersionsMediaSetDeserialiser())
		.create();
	}

	@Override
	protected NitroProgrammeList transformString(String json) {
		// Gson returns null rather than throwing when the string holds no JSON value, such as an
		// empty body. That case is turned into a JsonSyntaxException, so callers see a single
		// failure type.
		NitroProgrammeList programmeList = getGson().fromJson(json, NitroProgrammeList.class);
		if (programmeList == null) {
			throw new JsonSyntaxException("Failed to create NitroProgrammeList2 from json");
		}
		return programmeList;
	}

	/**
	 * Builds a MediaSet by hand so that actual_start becomes a Date instead of a raw string.
	 */
	private static class NitroProgrammeAvailableVersionsMediaSetDeserialiser implements
			JsonDeserializer<NitroAvailableVersions.Version.Availabilities.Availability.MediaSets.MediaSet> {

		private static final String NAME = "name";
		private static final String ACTUAL_START = "actual_start";

		@Override
		public NitroAvailableVersions.Version.Availabilities.Availability.MediaSets.MediaSet deserialize(
				JsonElement json, Type typeOfT, JsonDeserializationContext context) {
			final NitroAvailableVersions.Version.Availabilities.Availability.MediaSets.MediaSet mediaSet = new NitroAvailableVersions.Version.Availabilities.Availability.MediaSets.MediaSet();

			JsonObject jsonObject = json.getAsJsonObject();

			// The name is mandatory. If the key is absent, get returns null and getAsString
			// throws, which aborts the whole list.
			mediaSet.name = jsonObject.get(NAME).getAsString();

			JsonElement actualStartElement = jsonObject.get(ACTUAL_START);
			// If actual_start is absent, the field keeps its default. If it is present but
			// unparseable, only a stack trace is printed and the field stays unset.
			if (actualStartElement != null) {
				try {
					mediaSet.actual_start = NitroUtils.nitroDate(actualStartElement.getAsString());
				}
				catch (NullPointerException e) {
					e.printStackTrace();
				}
				catch (ParseException e) {
					e.printStackTrace();
				}
			}

			return mediaSet;
		}
	}

	/**
	 * Builds an Availability by hand: it converts the scheduled window to Dates and hands
	 * media_sets back to the context.
	 */
	private static class NitroProgrammeAvailableVersionsDeserialiser implements
			JsonDeserializer<NitroAvailableVersions.Version.Availabilities.Availability> {

		private static final String STATUS = "status";
		private static final String SCHEDULED_START = "scheduled_start";
		private static final String SCHEDULED_END = "scheduled_end";
		private static final String MEDIA_SETS = "media_sets";

		@Override
		public NitroAvailableVersions.Version.Availabilities.Availability deserialize(JsonElement json,
				java.lang.reflect.Type typeOfT, JsonDeserializationContext context) {
			NitroAvailableVersions.Version.Availabilities.Availability availability = new NitroAvailableVersions.Version.Availabilities.Availability();

			JsonObject jsonObject = json.getAsJsonObject();

			// The status is mandatory in the same way as the media-set name: a missing key throws
			// and stops the parse.
			availability.status = jsonObject.get(STATUS).getAsString();

			JsonElement scheduledStartElement = jsonObject.get(SCHEDULED_START);
			// Start and end are parsed independently, so a bad start still lets a valid end be
			// set, and the reverse.
			if (scheduledStartElement != null) {
				try {
					availability.scheduled_start = NitroUtils.nitroDate(scheduledStartElement.getAsString());
				}
				catch (NullPointerException e) {
					e.printStackTrace();
				}
				catch (ParseException e) {
					e.printStackTrace();
				}
			}

			JsonElement scheduledEndElement = jsonObject.get(SCHEDULED_END);
			if (scheduledEndElement != null) {
				try {
					availability.scheduled_end = NitroUtils.nitroDate(scheduledEndElement.getAsString());
				}
				catch (NullPointerException e) {
					e.printStackTrace();
				}
				catch (ParseException e) {
					e.printStackTrace();
				}
			}

			JsonElement mediaSetsElement = jsonObject.get(MEDIA_SETS);
			if (mediaSetsElement != null) {
				try {
					// Going through context.deserialize lets the registered MediaSet adapter
					// handle each entry inside MediaSets. A JsonParseException there leaves
					// media_sets unset but keeps the status and dates already read.
					Type type = new TypeToken<NitroAvailableVersions.Version.Availabilities.Availability.MediaSets>() {}
							.getType();
					availability.media_sets = context.deserialize(mediaSetsElement, type);
				}
				catch (NullPointerException e) {
					e.printStackTrace();
				}
				catch (JsonParseException e) {
					e.printStackTrace();
				}
			}
			return availability;
		}
	}

	/**
	 * Accepts version types either as an array or as one bare object. Both shapes become a
	 * VersionTypeList, so callers always iterate a list.
	 */
	private static class NitroVersionTypeListDeserialiser implements
			JsonDeserializer<NitroProgramme.Availability.VersionTypes.VersionTypeList> {

		private static final String ID = "id";
		private static final String START = "start";
		private static final String END = "end";

		@Override
		public NitroProgramme.Availability.VersionTypes.VersionTypeList deserialize(JsonElement elm, Type cls,
				JsonDeserializationContext context) {
			final NitroProgramme.Availability.VersionTypes.VersionTypeList versionTypeList = new NitroProgramme.Availability.VersionTypes.VersionTypeList();

			if (elm.isJsonArray()) {
				final JsonArray array = elm.getAsJsonArray();
				for (final JsonElement versionTypeElement : array) {
					// Array entries that are not objects are skipped. For example, ["x", {...}]
					// yields a list of one.
					if (versionTypeElement.isJsonObject()) {
						final NitroProgramme.Availability.VersionTypes.VersionTypeList.VersionType versionType = convertJsonToVersionType(versionTypeElement);
						versionTypeList.versionTypes.add(versionType);
					}
				}
			}
			else {
				// A non-array element is treated as a single object. If it is some other value,
				// such as a string, getAsJsonObject throws IllegalStateException.
				final NitroProgramme.Availability.VersionTypes.VersionTypeList.VersionType versionType = convertJsonToVersionType(elm);
				versionTypeList.versionTypes.add(versionType);
			}

			return versionTypeList;
		}

		private NitroProgramme.Availability.VersionTypes.VersionTypeList.VersionType convertJsonToVersionType(
				final JsonElement elm) {
			final NitroProgramme.Availability.VersionTypes.VersionTypeList.VersionType versionType = new NitroProgramme.Availability.VersionTypes.VersionTypeList.VersionType();
			final JsonObject jsonObject = elm.getAsJsonObject();

			versionType.id = jsonObject.get(ID).getAsString();

			// The end is optional. An absent end leaves the field unset, and an unparseable one is
			// only logged.
			final JsonElement endElement = jsonObject.get(END);
			if (endElement != null) {
				try {
					versionType.end = NitroUtils.nitroDate(endElement.getAsString());
				}
				catch (ParseException e) {
					e.printStackTrace();
				}
			}

			// The start is read with no presence check. When the key is missing, get returns null
			// and the resulting NullPointerException is caught, so start stays unset instead of
			// failing the parse.
			try {
				versionType.start = NitroUtils.nitroDate(jsonObject.get(START).getAsString());
			}
			catch (NullPointerException e) {
				e.printStackTrace();
			}
			catch (ParseException e) {
				e.printStackTrace();
			}

			return versionType;
		}
	}
}
