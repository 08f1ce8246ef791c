/*
 * Defines the contract for checking an already parsed XCISettings tree: each implementation
 * returns a SettingsValidationResult holding an OK or ERROR status plus error messages.
 * Settings.isSettingsValid runs a fixed list of these validators in turn, joins all their messages
 * into one exception text and combines their statuses so that any single ERROR makes the whole
 * configuration invalid.
 */
package com.caltelix.xci.settings;

import com.caltelix.xci.configuration.XCISettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public interface SettingsValidator {

    enum SettingsValidationStatus {
        OK,
        ERROR
    }

    class SettingsValidationResult {
        public final SettingsValidationStatus status;
        public final List<String> errorMessages;

        public SettingsValidationResult(final SettingsValidationStatus status) {
            this.status = status;
            // Collections.emptyList is immutable, so adding to errorMessages of a result built
            // here throws UnsupportedOperationException.
            this.errorMessages = Collections.emptyList();
        }

        public SettingsValidationResult(final SettingsValidationStatus status, final String errorMessage) {
            this.status = status;
            this.errorMessages = new ArrayList<>();
            this.errorMessages.add(errorMessage);
        }

        public SettingsValidationResult(final SettingsValidationStatus status, final List<String> errorMessages) {
            this.status = status;
            // The copy keeps later changes to the caller's list out of this result.
            this.errorMessages = new ArrayList<>(errorMessages);
        }

        /**
         * Validity depends only on status, so an ERROR result with no messages still counts as
         * invalid.
         */
        public boolean isValid() {
            return this.status == SettingsValidationStatus.OK;
        }
    }

    SettingsValidationResult isValid(XCISettings settings);
}
