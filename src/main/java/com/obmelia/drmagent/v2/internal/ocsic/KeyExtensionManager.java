package com.obmelia.drmagent.v2.internal.ocsic;

import com.obmelia.drmagent.v2.AcquireLicenseRequest;
import com.obmelia.drmagent.v2.DRMAgent;
import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMContentFormat;
import com.obmelia.drmagent.v2.DRMRights;
import com.obmelia.drmagent.v2.DRMScheme;
import com.obmelia.drmagent.v2.internal.DRMContentImpl;
import com.obmelia.drmagent.v2.internal.AgentLog;
import com.obmelia.drmagent.v2.internal.nativeplayer.FeatureGate;
import com.obmelia.drmagent.v2.internal.nativeplayer.FeatureGate$Config$LicenseRenewalThreshold;
import com.obmelia.drmagent.v2.internal.nativeplayer.UrlMapper;
import com.obmelia.drmagent.v2.internal.hls.playlist.HlsPlaylist2;

import java.net.URI;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Handles the storage of Key Extension information, and making sure that any valid license is acquired.
 */
public final class KeyExtensionManager
{
    /**
     * Shared by every license request made after it is set; null means no custom data is sent.
     */
    private static String customData;

    /**
     * Contains all registered information
     */
    private static Map<UUID, KeyExtensionManager$RegisteredKeyExtension> registrations = new HashMap<>();

    private static String logTag = "KeyExtensionManager";

    /**
     * Sets custom data that will be used during license acquisition.
     * @param customData custom data to be used during license acquisition
     */
    public static void setCustomData(String customData)
    {
        AgentLog.debug(logTag, "Setting customData=" + customData);
        KeyExtensionManager.customData = customData;
    } 

    /**
     * Registers a new key extension
     * @param uuid
     *            uuid
     * @param urls
     *            urls
     * @param keyExtensionInformation
     *            key extension information
     */
    public static void register(UUID uuid, List<String> urls, List<KeyEntry> keyExtensionInformation) 
    {
    	// Registering the same UUID again replaces the earlier registration entirely.
    	registrations.put(uuid, new KeyExtensionManager$RegisteredKeyExtension(uuid, urls, keyExtensionInformation));
    }

    /**
     * Unregisters the key extension, if it was previously registered
     * @param uuid
     *            UUID to unregister
     */
    public static void unregister(final UUID uuid) 
    {
    	AgentLog.debug(logTag, "Closing all key extension information for UUID: " + uuid);
    	registrations.remove(uuid);
    }

    /**
     * Replaces the key entries of a previous registration.
     * @param uuid The UUID of the content to update
     * @param entries A list of key entries to update information from previous registration
     * @return true on success, false on failure
     */
    public static boolean updateKeyExtensions(final UUID uuid, List<KeyEntry> entries)
    {
        try
        {
            if (AgentLog.isDebugEnabled())
            {
                for(int i=0; i<entries.size(); i++)
                {
                    KeyEntry entry = entries.get(i);
                    entry.mappings.entrySet().toArray();
                }
            }

            final KeyExtensionManager$RegisteredKeyExtension keyExtensionInformation = registrations.get(uuid);
            if (keyExtensionInformation != null)
            {
                AgentLog.debug(logTag, "Found key extension information found for " + uuid + ", will update");
                keyExtensionInformation.updateKeyInfos(entries);

                touchEntries(entries);
            }
            else
            {
                AgentLog.debug(logTag, "No key extension information found for: " + uuid);
            }

            // Returns true even when the UUID was never registered; false comes only from an
            // exception, for example a null entries list.
            return true;			
        }
        catch (final Exception e)
        {
            AgentLog.error(logTag, "Error occurred while processing update: " + e.getMessage(), e);
        }

        return false;
    }

    /**
     * Iterates over the given entries; currently performs no work on them.
     * 
     * @param entries      entries that need to be touched
     */
    private static void touchEntries(List<KeyEntry> entries)
    {
        try
        {
            for(KeyEntry e : entries)
            {
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Processes a given key entry
     * @param keyInfo entry to process
     * @return true if a new license was acquired, false otherwise
     */
    private static boolean validateLicense(final KeyEntry keyInfo) 
    {
        AgentLog.debug(logTag, "Validating key extension licensing information: " + keyInfo.name);

        // Need to reinstantiate a DRMContent here to check the rights associated with the new content.
        final DRMContentImpl drmContent = (DRMContentImpl) DRMAgent.DRMAgentFactory.getInstance().getDRMContent(keyInfo.keyData, DRMContentFormat.HTTP_LIVE_STREAMING, DRMScheme.PLAYREADY);
        // Unbinding before checking rights makes the check apply to the key data of this entry
        // alone, using the entry's own content URI.
        drmContent.unbind();
        drmContent.setContentUri(URI.create(keyInfo.contentUri));

        boolean needsLicense = false;
        final DRMRights rights = drmContent.getDRMRights();
        if (rights.getDRMRightsType() != DRMRights.DRMRightsType.VALID)
        {
            needsLicense = true;
        }
        else
        {
            AgentLog.debug(logTag, "License is valid, will evaluate if it contains an expiration date");
            final Date endDate = rights.getEndDate();
            if (endDate != null)
            {
                // time left until the license expires
                AgentLog.debug(logTag, "License is expires on "+endDate);
                long delta = endDate.getTime() - System.currentTimeMillis();
                // The cast assumes the gate stores an Integer; any other type throws
                // ClassCastException here, which getKeyInformation's catch turns into a null
                // result.
                int threshold = (Integer) FeatureGate.get(FeatureGate$Config$LicenseRenewalThreshold.KEY);

                // A license already past its end date gives a negative delta, so it is renewed as
                // well; a null end date never triggers renewal.
                if(delta < threshold)
                {
                    AgentLog.debugFormat(logTag, "License is valid but expires in less than %d milliseconds (actually %d ms), will force new license", Integer.valueOf(threshold), Long.valueOf(delta));
                    needsLicense = true;
                }
            }
        }

        if (needsLicense)
        {
            AgentLog.debug(logTag, "Key extension information " + keyInfo.name + " requires a new license, retrieving");
            try
            {
                final AcquireLicenseRequest request = new AcquireLicenseRequest(drmContent);
                // Acquisition is synchronous, so keyInfo.licenseAcquired is set only once
                // acquireLicense has returned without throwing.
                request.setUseAsync(false);
                
                if (customData != null)
                {
                    AgentLog.debug(logTag, "Custom Data set, will use during license acquisition.");
                    request.setCustomData(customData);
                }

                DRMAgent.DRMAgentFactory.getInstance().acquireLicense(request);

                AgentLog.debug(logTag, "License for key extension information " + keyInfo.name + " retrieved");
                // Only DRMAgentException is caught here; other exceptions propagate to the caller
                // and skip this flag.
                keyInfo.licenseAcquired = true;
                return true;
            }
            catch (DRMAgentException e)
            {
                AgentLog.error(logTag, "Error while acquiring license: " + e.getMessage(), e);		
            }
        }
        else
        {
            AgentLog.debug(logTag, "Valid rights exists for: " + keyInfo.name);
        }

        return false;
    }

    /**
     * Returns key information for a given resource URI
     * @param resourceUri resource URI
     * @return key information, null none
     */
    public static KeyExtensionManager$KeyInformation getKeyInformation(final String resourceUri) 
    {
        // With nothing registered the URL mapper is not consulted and no error is logged.
        if (registrations.isEmpty())
        {
            AgentLog.debug(logTag, "No key extension information registered, will simply return");
            return null;
        }

        AgentLog.debug(logTag, "Retrieving key information for: " + resourceUri);

        // Matching uses the mapped target URL when one exists, but errors are still logged against
        // the original resourceUri.
        final UrlMapper.MappedEntry mappedEntry = UrlMapper.lookup(resourceUri);

        // If found, switch it.
        final String workUri;

        if (mappedEntry != null)
        {
            AgentLog.debug(logTag, "Found mapped URL for " + resourceUri + ", rewriting");
            workUri = mappedEntry.targetUrl;
        }
        else
        {
            workUri = resourceUri;
        }

        try
        {
            // The first registration and entry whose mappings hold the URI wins; HashMap order
            // decides between registrations that share a URI.
            for (KeyExtensionManager$RegisteredKeyExtension registeredKeyExtension : registrations.values()) 
            {
                for (final KeyEntry keyInfo : registeredKeyExtension.keyInfos)
                {
                    AgentLog.debug(logTag, "Examining: " + keyInfo.describe());

                    if (AgentLog.isDebugEnabled())
                    {
                        keyInfo.mappings.entrySet().toArray();
                    }

                    if (keyInfo.mappings.containsKey(workUri))
                    {
                        AgentLog.debug(logTag, "Found match for: " + workUri);

                        AgentLog.debug(logTag, "Key extension information: " + keyInfo.name);
                        final boolean requiresLicense = keyInfo.requiresLicense();

                        if (requiresLicense)
                        {
                            // The result only feeds the log; key information is returned even if
                            // acquisition failed.
                            final boolean acquired = validateLicense(keyInfo);
                            AgentLog.debug(logTag, "License acquired: " + (acquired ? "yes" : "no"));
                        }

                        if (AgentLog.isVerboseEnabled())
                        {
                            keyInfo.mappings.entrySet().toArray();
                        }

                        final KeyEntry$Segment segment = keyInfo.mappings.get(workUri);
                        final KeyExtensionManager$KeyInformation keyInformation = new KeyExtensionManager$KeyInformation();
                        keyInformation.encryptionMethod = keyInfo.encryptionMethod;

                        // This is the same check as before validateLicense; when it is false the
                        // result carries only the encryption method, with iv and drmHeader left
                        // null.
                        if (keyInfo.requiresLicense())
                        {
                            // IV: first 8 bytes of the base IV plus the segment index, padded to 24 bytes
                            final byte [] ivPrefix = new byte[8];
                            System.arraycopy(keyInfo.baseIv, 0, ivPrefix, 0, 8);
                            // The segment index is added to the first 8 IV bytes read as a long,
                            // so a base of 0x10 and index 3 gives 0x13; a sum past Long.MAX_VALUE
                            // wraps silently.
                            final byte [] clone = AgentLog.toBytes(AgentLog.toLong(ivPrefix) + segment.index, 8);
                            AgentLog.reverse(clone);

                            // Only the first 8 of the 24 bytes are filled; the remaining 16 stay
                            // zero because a new Java array starts zeroed.
                            final byte [] sizeAdjusted = new byte[24];
                            System.arraycopy(clone, 0, sizeAdjusted, 0, 8);

                            keyInformation.iv = sizeAdjusted;
                            keyInformation.drmHeader = DrmHeaders.create(keyInfo.keyData, keyInformation.iv);
                        }

                        return keyInformation;
                    }
                }
            }
        }
        catch (Exception e)
        {
            AgentLog.error(logTag, "Error while providing key information for: " + resourceUri, e);
        }

        // This is also reached after an exception in the loop, so both error lines are logged for
        // one failure.
        AgentLog.error(logTag, "No match found while providing key information for: " + resourceUri);
        return null;
    }

    /**
     * Loads the rendition playlist and updates the key extension information registered for the content.
     *
     * @param stringUuid The UUID string of the content.
     * @param masterPlaylistUrl The master Playlist URL string.
     * @param encodingUrl The Rendition (encoding) Playlist URL string.
     * @param userAgent The user agent being used
     */
    public static void loadPlaylist(final String stringUuid, final String masterPlaylistUrl, final String encodingUrl, final String userAgent)
    {
        try
        {
            // Determine the encoding playlist URL.
            final URL masterManifestUrl = new URL(masterPlaylistUrl);

            final String entryManifestName;

            // Strip relative ./ from entry.
            if (encodingUrl.startsWith("./"))
            {
                entryManifestName = encodingUrl.substring(2);
            }
            else
            {
                entryManifestName = encodingUrl;
            }

            final String contentUriString = masterManifestUrl.toURI().resolve(entryManifestName).toString();
            final URI contentUri = URI.create(contentUriString);

            final HlsPlaylist2 playlist = new HlsPlaylist2(contentUri.toURL(), userAgent);

            // Headless processing of the HLS manifests.
            final HeadlessHlsSession session = new HeadlessHlsSession();

            // Key entries are collected into the session during processing; nothing is updated
            // when it finds none.
            playlist.process(session);

            if (session.hasKeyInformation())
            {
                // Both a malformed UUID string and any playlist failure end up in the catch below
                // and are only logged.
                updateKeyExtensions(UUID.fromString(stringUuid), session.getKeyEntries());
            }
        }
        catch (Exception e)
        {
            AgentLog.error(logTag, "Error processing playlist: " + e.getMessage(), e);
        }
    }

}
