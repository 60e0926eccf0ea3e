/*
 * Sets device-property overrides on the static FeatureGate and reads settings back through
 * isEnabled and getValue, with overrides keyed by the setting's enum name.
 */
package com.obmelia.drmagent.v2.internal.nativeplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

/**
 * Device properties override the agent's feature settings by name, only with values of the
 * setting's type.
 */
public class FeatureGateTest {

    @After
    public void dropOverrides() {
        // Null clears the static overrides so they cannot leak into another test.
        FeatureGate.setOverrides(null);
    }

    @Test
    public void devicePropertiesOfTheSettingsTypeOverrideTheDefault() {
        // Without overrides, BUFFER_SIZE counts as not enabled.
        assertFalse(FeatureGate.isEnabled(FeatureGate.NativePlayerSettingKey.BUFFER_SIZE));

        Map<String, Object> properties = new HashMap<String, Object>();
        properties.put("BUFFER_SIZE", "65536");
        // The integer given for NATIVE_ENABLED is not taken, so its value stays Boolean.FALSE,
        // while the string 65536 for BUFFER_SIZE comes back as the integer 65536.
        properties.put("NATIVE_ENABLED", 1);
        properties.put("DOWNLOAD_CONCURRENCY", 3);
        FeatureGate.setOverrides(properties);

        assertTrue(FeatureGate.isEnabled(FeatureGate.NativePlayerSettingKey.BUFFER_SIZE));
        assertEquals(65536, FeatureGate.getValue(FeatureGate.NativePlayerSettingKey.BUFFER_SIZE));
        assertEquals(Boolean.FALSE, FeatureGate.getValue(FeatureGate.NativePlayerSettingKey.NATIVE_ENABLED));
        assertEquals(3, FeatureGate.getValue(FeatureGate.NativePlayerSettingKey.DOWNLOAD_CONCURRENCY));
    }
}
