/*
 * Builds a download request: an IMAGE endpoint from the programme's image template resolved at the
 * "864x486" size, a STREAM endpoint from StreamUrls, and a string metadata map. It is made either
 * from a Programme, flattened by ProgrammeMapper, or from an existing item read through
 * DownloadItemReader.
 */
package uk.co.quarator.android.iplayerradiov2.downloads.model;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import uk.co.quarator.android.iplayerradiov2.dataaccess.urls.RecipeUrlResolver;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.download.Endpoint;
import uk.co.quarator.download.Metadata2;

public final class ProgrammeDownloadSource implements Metadata2 {
	private Map<String, Endpoint> endpoints = new HashMap<String, Endpoint>();
	private Map<String, String> metadata = new HashMap<>();
	private final String programmeId;

	public ProgrammeDownloadSource(Programme programme) {
		this(programme.getId().stringValue(), programme.getImageTemplateUrl(), ProgrammeMapper.toMetadata(programme));
	}

	public ProgrammeDownloadSource(DownloadItemReader item) {
		// The item's image URL is passed on as the template, and its metadata map is kept as
		// given.
		this(item.getId(), item.getImageUrl(), item.getMetadata());
	}

	private ProgrammeDownloadSource(String programmeId, String imageTemplateUrl, Map<String, String> metadata) {
		this.programmeId = programmeId;
		URI streamingUri = StreamUrls.streamUri(programmeId);
		final String imageUrl = new RecipeUrlResolver(imageTemplateUrl).resolve("864x486");
		endpoints.put(MetadataKey.IMAGE.name(), new Endpoint(1, URI.create(imageUrl)));
		endpoints.put(MetadataKey.STREAM.name(), new Endpoint(5, streamingUri));
		this.metadata = metadata;
	}

	@Override
	public Map<String, Endpoint> getEndpoints() {
		// Returns the live map, not a copy.
		return endpoints;
	}

	@Override
	public Map<String, String> getMetadata() {
		return metadata;
	}

	@Override
	public String getId() {
		return programmeId;
	}

}
