/*
 * Tells whether a profile's stored properties differ from a new set of properties, either exactly
 * or while ignoring the file name key.
 */
package ixrevel.ui.importwizard;

import com.google.common.base.Objects;
import com.google.common.collect.Sets;

import java.util.Map;
import java.util.Properties;
import java.util.Set;

final class Profiles {
    private Profiles(){}
    static boolean isModified(Profile profile, Properties newProperties) {
        return isModified(profile, newProperties, false);
    }
    static boolean isModified(Profile profile, Properties newProperties, boolean ignoreFileNameParameter) {
        Properties profileProperties = profile.getProperties();
        // Without the flag, Properties.equals compares every entry, including the file name.
        return ignoreFileNameParameter ? isDifferentIgnoringFileNameParameter(profileProperties, newProperties) : !profileProperties.equals(newProperties);
    }
    private static boolean isDifferentIgnoringFileNameParameter(Map<Object, Object> profileProperties, Map<Object, Object> newProperties) {
        // The union of both key sets makes a key found on only one side count as a difference. For
        // example, "csv.delims" present only in the new set compares null with a value and gives
        // true. Objects.equal treats two nulls as equal.
        Set<Object> usedProfileParameterKeys = Sets.union(profileProperties.keySet(), newProperties.keySet());
        for(Object profileParameterKey: usedProfileParameterKeys) {
            if(!Profile.Parameter.FILE_NAME_PROPERTY.equals(profileParameterKey)) {
                if(!Objects.equal(profileProperties.get(profileParameterKey), newProperties.get(profileParameterKey))) {
                    return true;
                }
            }
        }
        return false;
    }
}
