package com.dordato.ipclibrary.model;

import java.io.Serializable;

/**
 * Placeholder of IvyNVR's ability model field.
 */
public class NVRAbilityInitModel implements Serializable {
}
