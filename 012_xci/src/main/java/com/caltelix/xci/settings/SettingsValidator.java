/*
 * Defines the contract for checking loaded settings, together with the result a check returns: a
 * status plus error messages, each tagged with the settings files it concerns.
 */
package com.caltelix.xci.settings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public interface SettingsValidator {

    /**
     * Each constant stands for one settings file, and toString yields that file name rather than
     * the constant name.
     */
    enum SettingsTypes {
        ADMIN("XCIAdminSettings.xml"),
        GENERAL("XCISettings.xml") ;

        private final String fileName;
        SettingsTypes(final String fileName){
            this.fileName = fileName;
        }
        @Override
        public String toString() {
            return this.fileName;
        }
    }
    record SettingsValidationErrorMessage(String errorMessages, Set<SettingsTypes> types){
        /**
         * Returns the file names of the tagged types, sorted and comma-joined, so the output does
         * not depend on set order. For {GENERAL, ADMIN} it yields
         * "XCIAdminSettings.xml,XCISettings.xml"; for a null or empty set it yields an empty
         * string.
         */
        public String typeString(){
            if (this.types == null || this.types.isEmpty()){
                return "";
            }
            // types.toString() might have formatting - but we don't care
            return this.types.stream().map(SettingsTypes::toString).sorted().collect(Collectors.joining(","));
        }
    }
    enum SettingsValidationStatus {
        OK,
        ERROR

    }
     class SettingsValidationResult{
        public final SettingsValidationStatus status;
        public final List<SettingsValidationErrorMessage> errorMessages;

        /**
         * Uses an immutable empty list, so adding a message to this result throws
         * UnsupportedOperationException.
         */
        public SettingsValidationResult(SettingsValidationStatus status) {
            this.status = status;
            this.errorMessages =  Collections.emptyList();
        }

         public SettingsValidationResult(SettingsValidationStatus status, SettingsValidationErrorMessage errorMessage) {
            this.status = status;
            this.errorMessages =  new ArrayList<>();
            this.errorMessages.add(errorMessage);
        }

        /**
         * The list is copied, so later changes to the caller's list do not affect this result.
         */
        public SettingsValidationResult(SettingsValidationStatus status, List<SettingsValidationErrorMessage> errorMessage) {
            this.status = status;
            this.errorMessages =  new ArrayList<>(errorMessage);
        }

        /**
         * Only OK counts as valid; the message list is not consulted.
         */
        public boolean isValid(){
            return this.status == SettingsValidationStatus.OK;
        }

    }

    SettingsValidationResult isValid(Settings settings);
}
