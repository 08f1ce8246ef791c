/*
 * Builds the HTML markup of the application's modal dialogs as strings. There is one static method
 * per dialog, and each starts a fresh StringBuilder and returns its contents. Most dialogs follow
 * one skeleton: an outer div whose id names the dialog, a header with a close button and title, a
 * body with a '---' placeholder label, option inputs whose names and ids start with the dialog id,
 * an empty hidden uid input, and a footer submit button tied to the dialog by data-controls-modal.
 * The methods share no state and may be called in any order; several read the current PDM type
 * from the PdmSystem singleton, and some read feature flags from Settings, on each call. What
 * varies is decided by a TEAMCENTER PDM type, the bookmark setting, the two configuration-export
 * flags and whether a configuration type is set.
 */
package com.caltelix.xci.servlet;

import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.pdm.PdmSystem;
import com.caltelix.xci.pdm.interfaces.ISystemImplementation.SystemType;
import com.caltelix.xci.settings.Settings;

/**
 * Holds only static builders and no fields, so nothing carries over between calls. Asking for the
 * same dialog twice gives the same markup as long as the PDM type and Settings have not changed in
 * between.
 */
public class ModalBuilder {

	/**
	 * Private and empty so the class cannot be instantiated; every builder is reached through the
	 * class name.
	 */
	private ModalBuilder() {}
	
	/**
	 * Builds the send-to-PDM dialog for a single object: an expand-depth choice with a digit-only
	 * depth field, send options, an optional effectivity checkbox and a hidden uid. Element names
	 * and ids start with modal-object-to-pdm, which is also the outer div id and the submit
	 * button's data-controls-modal value.
	 */
	public static String buildObjectToPdm() {
		// Read once and reused in the title, the remove-children label and the button, so all
		// three show the same PDM name. It is fetched from the PdmSystem singleton on each call,
		// not cached by this class.
		String pdmSystem = PdmSystem.getInstance().getType().getValue();
		StringBuilder modal = new StringBuilder();
		// The outer div id is the handle for the whole dialog. The close button and the submit
		// button both carry data-dismiss='modal', so clicking either one closes this dialog.
		modal.append("  <div class='modal' id='modal-object-to-pdm' role='dialog'>\n");
		modal.append("    <div class='modal-dialog'>\n");
		modal.append("      <div class='modal-content'>\n");
		modal.append("        <div class='modal-header'>\n");
		modal.append("          <button type='button' class='close' data-dismiss='modal'>&times;</button>\n");
		modal.append("          <h4 class='modal-title'>" + "Send to " + pdmSystem + "</h4>\n");
		modal.append("        </div>\n");
		modal.append("        <div class='modal-body'>\n");
		modal.append("          <div class='panel panel-default'>\n");
		// The panel heading label starts as the placeholder '---'; no builder in this class puts a
		// real object name there.
		modal.append("            <div class='panel-heading'>"
				+ "              <label class='control-label' id='modal-object-to-pdm-label'>---</label>\n");
		modal.append("            </div>"
				+ "            <div class='panel-body'>"
				+ "                <div class='form-group'>\n");
		// The three radio buttons below share one name, so only one can be selected at a time.
		// 'all' is pre-checked, so a form read without user input reports the value all; the other
		// values are none and select_depth.
		modal.append(
				"                    <label class='control-label'>Expand Depth</label>\n");

		modal.append("                    <div class='radio'>\n");
		modal.append(
				"                        <label><input type='radio' name='modal-object-to-pdm-expand-depth' value='all' checked='checked'>All</label>\n");
		modal.append("                    </div>\n");
		modal.append("                    <div class='radio'>\n");
		modal.append(
				"                        <label><input type='radio' name='modal-object-to-pdm-expand-depth' value='none'>None</label>\n");
		modal.append("                    </div>\n");
		modal.append("                    <div class='radio'>\n");
		modal.append(
				"                        <label><input type='radio' name='modal-object-to-pdm-expand-depth' value='select_depth'>Select depth</label>\n");
		modal.append("                    </div>\n");
		// Defines a global isNumber function that the depth text box calls from its onkeypress
		// handler; returning false from that handler cancels the key press.
		modal.append("                        <script type=\"text/javascript\">\n");
		modal.append("                            function isNumber(evt) {\n");
		modal.append("                                evt = (evt) ? evt : window.event;\n");
		modal.append("                                    var charCode = (evt.which) ? evt.which : evt.keyCode;\n");
		// Rejects printable keys outside the digit range. Codes 0 to 31 are control codes and
		// pass, 48 to 57 are the digits 0 to 9 and pass, and the rest fail. Example: '7' is 55,
		// which is neither in 32 to 47 nor above 57, so it is accepted; '-' is 45, inside 32 to
		// 47, so it is rejected; 'a' is 97, above 57, so it is rejected.
		modal.append("                                    if ( (charCode > 31 && charCode < 48) || charCode > 57) {\n");
		modal.append("                                        return false;\n");
		modal.append("                                    }\n");
		modal.append("                                return true;\n");
		modal.append("                            }\n");
		modal.append("                        </script>\n");
		// Only key presses go through isNumber. The field's value attribute starts empty and the
		// markup gives it no hidden class, so it appears whichever radio is selected.
		modal.append("                        <input class='form-control' type='text' name='modal-object-to-pdm-expand-depth-text' id='modal-object-to-pdm-expand-depth-text' value='' onkeypress='return isNumber(event)'>\n");
		modal.append("                        <div class='checkbox'>\n");
		modal.append("                           <label class='disabled'><input type='checkbox' name='modal-object-to-pdm-transfer-substructures' id='modal-object-to-pdm-transfer-substructures'>Transfer substructures at expand depth in parallel</label>\n");
		modal.append("                    </div>\n");

		modal.append("                </div>\n");
		// Force and remove-existing follow. The remove checkbox is pre-checked here, as in the
		// folder and single-object dialogs, while the two list dialogs leave it unchecked.
		modal.append("                <label class='control-label'>Send to options</label>\n");
		modal.append("                <div class='checkbox'>\n");
		modal.append("                    <label><input type='checkbox' name='modal-object-to-pdm-force' id='modal-object-to-pdm-force'>Force</label>\n");
		modal.append("                </div>\n");
		modal.append("                <div class='checkbox'>\n");
		modal.append(
				"                    <label><input type='checkbox' name='modal-object-to-pdm-remove-existing-not-provided' id='modal-object-to-pdm-remove-existing-not-provided' checked='checked'>Remove non-existing children in "
						+ pdmSystem + "</label>\n");
		modal.append("                </div>\n");
		// Each link of the chain is null-checked before the next call, so a missing features block
		// or a missing export entry counts as disabled instead of throwing. The visible Include
		// Effectivity checkbox appears only when both exist and isEnabled() is true.
		if (Settings.general().getFeatures() != null && Settings.general().getFeatures().getConfigurationExportFrom3DX() != null && Settings.general().getFeatures().getConfigurationExportFrom3DX().isEnabled()) {
			modal.append("<div class='checkbox'>\n  <label><input type='checkbox' name='modal-object-to-pdm-send-configuration' id='modal-object-to-pdm-send-configuration'>Include Effectivity</label>\n</div>\n");
		} else {
			// When the feature is off, a hidden input with the same name and id is emitted
			// instead. An element with that id therefore exists whichever branch runs.
			modal.append("<div class='checkbox'><input type='hidden' name='modal-object-to-pdm-send-configuration' id='modal-object-to-pdm-send-configuration'></div>");
		}

		// The uid field is emitted with an empty value, and this method never fills it. It stays
		// empty until something on the page sets it.
		modal.append(
				"                <input type='hidden' name='modal-object-to-pdm-uid' id='modal-object-to-pdm-uid' value='' />\n");
		modal.append("            </div>\n");
		modal.append("          </div>\n");
		modal.append("        </div>\n");
		modal.append("        <div class='modal-footer'>\n");
		// The button's data-controls-modal matches the outer div id, and like the close button it
		// dismisses the dialog when clicked.
		modal.append(
				"          <button type='button' name='modal-object-to-pdm-submit' id='modal-object-to-pdm-submit' class='btn btn-default' data-controls-modal='modal-object-to-pdm' data-dismiss='modal'>Send to "
						+ pdmSystem + "</button>\n");
		modal.append("        </div>\n");
		modal.append("      </div>\n");
		modal.append("    </div>\n");
		modal.append("  </div>\n");

		// Returns only this dialog's markup; placing it in a page is left to the caller.
		return modal.toString();
	}

	/**
	 * Builds the structure-compare dialog opened from the 3DEXPERIENCE side: two unchecked option
	 * checkboxes, the placeholder label and the empty uid field, with no branching on settings or
	 * PDM type.
	 */
	public static String buildStructureCompareFrom3dx() {
		StringBuilder modal = new StringBuilder();
		modal.append("  <div class='modal' id='modal-compare-from-3dx' role='dialog'>\n");
		modal.append("    <div class='modal-dialog'>\n");
		modal.append("      <div class='modal-content'>\n");
		modal.append("        <div class='modal-header'>\n");
		modal.append("          <button type='button' class='close' data-dismiss='modal'>&times;</button>\n");
		modal.append("          <h4 class='modal-title'>Structure Compare</h4>\n");
		modal.append("        </div>\n");
		modal.append("        <div class='modal-body'>\n");
		modal.append("          <div class='panel panel-default'>\n");
		// The PDM name is fetched inline within this one concatenation because it appears only in
		// the 'Check ... data' label. The uid input is placed inside the panel body, which the
		// same expression then closes together with the panel.
		modal.append(
				"           <div class='panel-heading'>" + "            <label class='control-label' id='modal-compare-from-3dx-label'>---</label>\n" + "           </div>"
						+ "           <div class='panel-body'>" + "            <label class='control-label'>Options</label>\n" + "            <div class='checkbox'>\n"
						+ "                <label><input type='checkbox' name='modal-compare-from-3dx-check-documents' id='modal-compare-from-3dx-check-documents'>Check Documents</label>\n"
						+ "            </div>\n" + "            <div class='checkbox'>\n"
						+ "                <label><input type='checkbox' name='modal-compare-from-3dx-check-pdm-data' id='modal-compare-from-3dx-check-pdm-data'>Check " + PdmSystem.getInstance().getType().getValue() + " data</label>\n"
						+ "            </div>\n" + "            <input type='hidden' name='modal-compare-from-3dx-uid' id='modal-compare-from-3dx-uid' value='' />\n"
						+ "           </div>" + "          </div>");
		// Closes modal-body and adds the footer button tied to modal-compare-from-3dx. It then
		// closes the content, dialog and outer divs in that order.
		modal.append("        </div>\n"
				+ "        <div class='modal-footer'>\n"
				+ "          <button type='button' name='modal-compare-from-3dx-submit' id='modal-compare-from-3dx-submit' class='btn btn-default' data-controls-modal='modal-compare-from-3dx' data-dismiss='modal'>Structure Compare</button>\n"
				+ "        </div>\n" + "      </div>\n" + "    </div>\n" + "  </div>\n");
		return modal.toString();
	}

	/**
	 * Builds the dialog for sending configuration data to the PDM, which offers only a Force
	 * checkbox besides the placeholder label and uid field.
	 */
	public static String buildConfigurationModel() {
		// Read once and used in both the title and the button text.
		String pdmSystem = PdmSystem.getInstance().getType().getValue();
		StringBuilder modal = new StringBuilder();
		modal.append("  <div class='modal' id='modal-configuration-model' role='dialog'>\n");
		modal.append("      <div class='modal-dialog'>\n");
		modal.append("          <!-- Modal content-->\n");
		modal.append("          <div class='modal-content'>\n");
		modal.append("              <div class='modal-header'>\n");
		modal.append("                  <button type='button' class='close' data-dismiss='modal'>&times;</button>\n");
		modal.append("                  <h4 class='modal-title'>Send Configuration Data to " + pdmSystem + "</h4>\n");
		modal.append("              </div>\n");
		modal.append("              <div class='modal-body'>\n");
		modal.append("                  <div class='panel panel-default'>\n");
		// This single append closes the panel body, the panel and modal-body before the hidden uid
		// input. In this dialog the uid input therefore sits directly in modal-content, between
		// the body and the footer.
		modal.append(
				"                      <div class='panel-heading'>" + "                          <label class='control-label' id='modal-configuration-model-label'>---</label>\n"
						+ "                      </div>" + "                      <div class='panel-body'>"
						+ "                          <label class='control-label'>Send to options</label>\n" + "                          <div class='checkbox'>\n"
						+ "                              <label><input type='checkbox' name='modal-configuration-model-force' id='modal-configuration-model-force'>Force</label>\n"
						+ "                          </div>\n" + "                      </div>\n" + "                  </div>\n" + "              </div>\n"
						+ "              <input type='hidden' name='modal-configuration-model-uid' id='modal-configuration-model-uid' value='' />\n");
		// Footer and closing tags; the button text repeats the PDM name read at the top of the
		// method.
		modal.append("              <div class='modal-footer'>\n"
				+ "                  <button type='button' name='modal-configuration-model-submit' id='modal-configuration-model-submit' class='btn btn-default' data-controls-modal='modal-configuration-model' data-dismiss='modal'>Send to " + pdmSystem + "</button>\n"
				+ "              </div>\n" + "          </div>\n" + "      </div>\n" + "  </div>\n");
		return modal.toString();
	}

	/**
	 * Builds the send-to-PDM dialog for a folder. When the bookmark setting is on, every visible
	 * mention of Folder becomes Bookmark, but ids and names keep the modal-folder-to-pdm prefix
	 * either way.
	 */
	public static String buildFolderToPdm() {
		// Read from the Enovia admin settings. It drives three pieces of text: the title, the
		// folder-only label and the button.
		boolean isBookmark = Settings.admin().getEnovia().isUseBookmark();
		// Same null-guarded check as in buildObjectToPdm, computed once up front and used in a
		// single ternary below. Example: features present and export entry present but disabled
		// gives false, so the hidden variant is emitted.
		boolean isConfigurationFrom3dxEnabled = Settings.general().getFeatures() != null && Settings.general().getFeatures().getConfigurationExportFrom3DX() != null && Settings.general().getFeatures().getConfigurationExportFrom3DX().isEnabled();
		String pdmSystem = PdmSystem.getInstance().getType().getValue();

		StringBuilder modal = new StringBuilder();
		modal.append("  <div class='modal' id='modal-folder-to-pdm' role='dialog'>\n");
		modal.append("      <div class='modal-dialog'>\n");
		modal.append("          <!-- Modal content-->\n");
		modal.append("          <div class='modal-content'>\n");
		modal.append("              <div class='modal-header'>\n");
		modal.append("                  <button type='button' class='close' data-dismiss='modal'>&times;</button>\n");
		// With isBookmark true and a PDM value X, the title reads 'Send Bookmark to X'; with false
		// it reads 'Send Folder to X'.
		modal.append("                  <h4 class='modal-title'>Send " + (isBookmark ? "Bookmark" : "Folder") + " to " + pdmSystem + "</h4>\n");
		modal.append("              </div>\n");
		modal.append("              <div class='modal-body'>\n");
		modal.append("                  <div class='panel panel-default'>\n");
		// Force starts unchecked and remove-existing starts checked, both under the
		// modal-folder-to-pdm prefix.
		modal.append(
				"                      <div class='panel-heading'>" + "                          <label class='control-label' id='modal-folder-to-pdm-label'>---</label>\n"
						+ "                      </div>" + "                      <div class='panel-body'>"
						+ "                          <label class='control-label'>Send to options</label>\n" + "                          <div class='checkbox'>\n"
						+ "                              <label><input type='checkbox' name='modal-folder-to-pdm-force' id='modal-folder-to-pdm-force'>Force</label>\n"
						+ "                          </div>\n" + "                          <div class='checkbox'>\n"
						+ "                              <label><input type='checkbox' name='modal-folder-to-pdm-remove-existing-not-provided' id='modal-folder-to-pdm-remove-existing-not-provided' checked='checked'>Remove non-existing children in " + pdmSystem + "</label>\n"
						+ "                          </div>\n");
		// Either branch yields an element named modal-folder-to-pdm-send-configuration, a visible
		// checkbox or a hidden input, so the id exists in both configurations.
		modal.append(isConfigurationFrom3dxEnabled
				? "<div class='checkbox'>\n  <label><input type='checkbox' name='modal-folder-to-pdm-send-configuration' id='modal-folder-to-pdm-send-configuration'>Include Effectivity</label>\n</div>\n"
				: "<div class='checkbox'><input type='hidden' name='modal-folder-to-pdm-send-configuration' id='modal-folder-to-pdm-send-configuration'></div>");
		// The folder-only checkbox starts unchecked. This append also closes the panel and body
		// and places the empty uid input after modal-body, as in buildConfigurationModel.
		modal.append("                          <div class='checkbox'>\n"
				+ "                              <label><input type='checkbox' name='modal-folder-to-pdm-folder-only' id='modal-folder-to-pdm-folder-only'>Only " + (isBookmark ? "Bookmark" : "Folder") + " Structure</label>\n"
				+ "                          </div>\n" + "                      </div>\n" + "                  </div>\n" + "              </div>\n"
				+ "              <input type='hidden' name='modal-folder-to-pdm-uid' id='modal-folder-to-pdm-uid' value='' />\n");
		// The button label uses the same Bookmark or Folder switch as the title, so both texts
		// agree within one call.
		modal.append("              <div class='modal-footer'>\n"
				+ "                  <button type='button' name='modal-folder-to-pdm-submit' id='modal-folder-to-pdm-submit' class='btn btn-default' data-controls-modal='modal-folder-to-pdm' data-dismiss='modal'>Send " + (isBookmark ? "Bookmark" : "Folder") + " to " + pdmSystem + "</button>\n"
				+ "              </div>\n" + "          </div>\n" + "      </div>\n" + "  </div>\n");
		return modal.toString();
	}

	/**
	 * Builds the send-to-3DEXPERIENCE dialog for a single object. The PDM type is kept as a
	 * SystemType, not its string value, because it is only compared against TEAMCENTER.
	 */
	public static String buildObjectTo3dx() {
		SystemType pdmSystem = PdmSystem.getInstance().getType();
		// Checks the PDM-side export flag, not the 3DX-side flag the send-to-PDM dialogs use, with
		// the same null guards.
		boolean isConfigurationFromPdmEnabled = Settings.general().getFeatures() != null && Settings.general().getFeatures().getConfigurationExportFromPDM() != null && Settings.general().getFeatures().getConfigurationExportFromPDM().isEnabled();

		StringBuilder modal = new StringBuilder();
		modal.append("  <div class='modal' id='modal-object-to-3dx' role='dialog'>\n");
		modal.append("    <div class='modal-dialog'>\n");
		modal.append("      <div class='modal-content'>\n");
		modal.append("        <div class='modal-header'>\n");
		modal.append("          <button type='button' class='close' data-dismiss='modal'>&times;</button>\n");
		// 3DEXPERIENCE is a fixed literal here, not a setting, so this title does not change with
		// configuration.
		modal.append("          <h4 class='modal-title'>" + "Send to " + "3DEXPERIENCE" + "</h4>\n");
		modal.append("        </div>\n");
		modal.append("        <div class='modal-body'>\n");
		modal.append("          <div class='panel panel-default'>\n");
		// Uses the same expand-depth radios, digit-only text field and options as the send-to-PDM
		// dialog under the modal-object-to-3dx prefix, plus two unchecked extras: structure filter
		// only and transfer location of control. The embedded isNumber is identical to the one in
		// buildObjectToPdm, so if both dialogs share a page, the later global definition replaces
		// the earlier one with the same behavior.
		modal.append(
				"           <div class='panel-heading'>" + "            <label class='control-label' id='modal-object-to-3dx-label'>---</label>\n" + "           </div>"
						+ "           <div class='panel-body'>" + "            <div class='form-group'>\n" + "                <label class='control-label'>Expand Depth</label>\n"
						+ "                <div class='radio'>\n"
						+ "                    <label><input type='radio' name='modal-object-to-3dx-expand-depth' value='all' checked='checked'>All</label>\n"
						+ "                </div>\n" + "                <div class='radio'>\n"
						+ "                    <label><input type='radio' name='modal-object-to-3dx-expand-depth' value='none'>None</label>\n"
						+ "                </div>\n" + "                <div class='radio'>\n"
						+ "                    <label><input type='radio' name='modal-object-to-3dx-expand-depth' value='select_depth'>Select depth</label>\n"
						+ "                </div>\n" + "                    <script type='text/javascript'>\n"
						+ "                        function isNumber(evt) {\n" + "                            evt = (evt) ? evt : window.event;\n"
						+ "                                var charCode = (evt.which) ? evt.which : evt.keyCode;\n"
						+ "                                if ( (charCode > 31 && charCode < 48) || charCode > 57) {\n" + "                                    return false;\n"
						+ "                                }\n" + "                            return true;\n" + "                        }\n"
						+ "                    </script>\n"
						+ "                    <input class='form-control' type='text' name='modal-object-to-3dx-expand-depth-text' id='modal-object-to-3dx-expand-depth-text' value='' onkeypress='return isNumber(event)'>\n"
						+ "                <div class='checkbox'>\n"
						+ "                    <label class='disabled'><input type='checkbox' name='modal-object-to-3dx-transfer-substructures' id='modal-object-to-3dx-transfer-substructures'>Transfer substructures at expand depth in parallel</label>\n"
						+ "                </div>" + "            </div>\n" + "            <label class='control-label'>Options</label>\n"
						+ "            <div class='checkbox'>\n"
						+ "                <label><input type='checkbox' name='modal-object-to-3dx-force' id='modal-object-to-3dx-force'>Force</label>\n"
						+ "            </div>\n" + "            <div class='checkbox'>\n"
						+ "                <label><input type='checkbox' name='modal-object-to-3dx-structure-filter-only' id='modal-object-to-3dx-structure-filter-only'>Transfer structure filter only</label>\n"
						+ "            </div>\n" + "            <div class='checkbox'>\n"
						+ "                <label><input type='checkbox' name='modal-object-to-3dx-transfer-loc' id='modal-object-to-3dx-transfer-loc'>Transfer location of control</label>\n"
						+ "            </div>\n" + "            <div class='checkbox'>\n"
						+ "                <label><input type='checkbox' name='modal-object-to-3dx-remove-existing-not-provided' id='modal-object-to-3dx-remove-existing-not-provided' checked='checked'>Remove non-existing children in " + "3DEXPERIENCE" + "</label>\n"
						+ "            </div>\n");

		// Only a TEAMCENTER PDM gets the revision-rule and variant controls. Each select is
		// emitted with no options, and no choices are supplied here.
		if (pdmSystem == SystemType.TEAMCENTER) {
			modal.append("            <div class='checkbox'>\n" + "                <label><input type='checkbox' name='modal-object-to-3dx-rev-rule-checkbox' id='modal-object-to-3dx-rev-rule-checkbox'>Use revision rule for expand</label>\n"
					+ "            </div>\n" + "            <div>\n" + "                <select class='form-control' id='modal-object-to-3dx-rev-rule-select'>\n" + "                </select>\n"
					+ "            </div>\n" + "            <div class='checkbox'>\n"
					+ "                <label><input type='checkbox' name='modal-object-to-3dx-variant-checkbox' id='modal-object-to-3dx-variant-checkbox'>Use variant for expand</label>\n"
					+ "            </div>\n" + "            <div>\n" + "                <select class='form-control' id='modal-object-to-3dx-variant-select'>\n" + "                </select>\n"
					+ "            </div>\n");
		}

		// The structure-name checkbox and its text field are added for every PDM type; the field
		// starts empty.
		modal.append("            <div class='checkbox'>\n"
				+ "                <label><input type='checkbox' name='modal-object-to-3dx-named-structure-checkbox' id='modal-object-to-3dx-named-structure-checkbox'>Set name for structure filter</label>\n"
				+ "            </div>\n" + "            <div>\n"
				+ "                <input class='form-control' type='text' name='modal-object-to-3dx-structure-name' id='modal-object-to-3dx-structure-name' value=''>\n" + "            </div>\n");

		// Variant conditions need both the PDM export flag and a TEAMCENTER PDM; if either fails,
		// the hidden same-named placeholder is emitted. Example: flag enabled with a
		// non-Teamcenter type gives the hidden input.
		if (isConfigurationFromPdmEnabled && pdmSystem == SystemType.TEAMCENTER) {
			modal.append("            <div class='checkbox'>\n"
					+ "                <label><input type='checkbox' name='modal-object-to-3dx-send-configuration' id='modal-object-to-3dx-send-configuration'>Include Variant Conditions</label>\n"
					+ "            </div>\n");
		} else {
			// Keeps modal-object-to-3dx-send-configuration present as an element even when the
			// visible checkbox is not offered.
			modal.append("<div class='checkbox'><input type='hidden' name='modal-object-to-3dx-send-configuration' id='modal-object-to-3dx-send-configuration'></div>\n");
		}

		// Closes the panel body, the panel and modal-body, then adds the footer. Here the uid
		// input stays inside the panel body, unlike in the configuration-model and folder dialogs.
		modal.append("            <input type='hidden' name='modal-object-to-3dx-uid' id='modal-object-to-3dx-uid' value='' />\n" + "           </div>" + "          </div>"
				+ "        </div>\n" + "        <div class='modal-footer'>\n"
				+ "          <button type='button' name='modal-object-to-3dx-submit' id='modal-object-to-3dx-submit' class='btn btn-default' data-controls-modal='modal-object-to-3dx' data-dismiss='modal'>Send to "
				+ "3DEXPERIENCE" + "</button>\n" + "        </div>\n" + "      </div>\n" + "    </div>\n" + "  </div>\n");

		return modal.toString();
	}

	/**
	 * Builds the structure-compare dialog opened from the PDM side. It mirrors
	 * buildStructureCompareFrom3dx, but its data checkbox names 3DEXPERIENCE and, for TEAMCENTER,
	 * it adds revision-rule and variant selectors.
	 */
	public static String buildStructureCompareFromPdm() {
		// Only compared with TEAMCENTER; the string value is not used in this dialog's text.
		SystemType system = PdmSystem.getInstance().getType();

		StringBuilder modal = new StringBuilder();
		modal.append("  <div class='modal' id='modal-compare-from-pdm' role='dialog'>\n");
		modal.append("    <div class='modal-dialog'>\n");
		modal.append("      <div class='modal-content'>\n");
		modal.append("        <div class='modal-header'>\n");
		modal.append("          <button type='button' class='close' data-dismiss='modal'>&times;</button>\n");
		modal.append("          <h4 class='modal-title'>Structure Compare</h4>\n");
		modal.append("        </div>\n");
		modal.append("        <div class='modal-body'>\n");
		modal.append("          <div class='panel panel-default'>\n");
		// The placeholder label, two unchecked option checkboxes and the panel body are opened
		// here; the body stays open for the optional Teamcenter block.
		modal.append("           <div class='panel-heading'>"
				+ "            <label class='control-label' id='modal-compare-from-pdm-label'>---</label>\n"
				+ "           </div>"
				+ "           <div class='panel-body'>"
				+ "            <label class='control-label'>Options</label>\n"
				+ "            <div class='checkbox'>\n"
				+ "                <label><input type='checkbox' name='modal-compare-from-pdm-check-documents' id='modal-compare-from-pdm-check-documents'>Check Documents</label>\n"
				+ "            </div>\n"
				+ "            <div class='checkbox'>\n"
				+ "                <label><input type='checkbox' name='modal-compare-from-pdm-check-tdx-data' id='modal-compare-from-pdm-check-tdx-data'>Check "
						+ "3DEXPERIENCE"
						+ " data</label>\n"
						+ "            </div>\n");
		// Same TEAMCENTER-only block as in buildObjectTo3dx, with empty selects under the
		// modal-compare-from-pdm prefix. Other PDM types get no rule or variant controls at all,
		// not even hidden placeholders.
		if (system == SystemType.TEAMCENTER) {
			modal.append(
					"            <div class='checkbox'>\n"
							+ "                <label><input type='checkbox' name='modal-compare-from-pdm-rev-rule-checkbox' id='modal-compare-from-pdm-rev-rule-checkbox'>Use revision rule for expand</label>\n"
							+ "            </div>\n"
							+ "            <div>\n"
							+ "                <select class='form-control' id='modal-compare-from-pdm-rev-rule-select'>\n"
							+ "                </select>\n"
							+ "            </div>\n"
							+ "            <div class='checkbox'>\n"
							+ "                <label><input type='checkbox' name='modal-compare-from-pdm-variant-checkbox' id='modal-compare-from-pdm-variant-checkbox'>Use variant for expand</label>\n"
							+ "            </div>\n"
							+ "            <div>\n"
							+ "                <select class='form-control' id='modal-compare-from-pdm-variant-select'>\n"
							+ "                </select>\n" + "            </div>\n");
		}

		// The uid input goes inside the panel body, which this append then closes together with
		// the panel.
		modal.append("            <input type='hidden' name='modal-compare-from-pdm-uid' id='modal-compare-from-pdm-uid' value='' />\n"
				+ "           </div>"
				+ "          </div>");

		// Closes modal-body and finishes with the footer button tied to modal-compare-from-pdm and
		// the closing divs.
		modal.append("        </div>\n"
				+ "        <div class='modal-footer'>\n"
				+ "          <button type='button' name='modal-compare-from-pdm-submit' id='modal-compare-from-pdm-submit' class='btn btn-default' data-controls-modal='modal-compare-from-pdm' data-dismiss='modal'>Structure Compare</button>\n"
				+ "        </div>\n"
				+ "      </div>\n"
				+ "    </div>\n"
				+ "  </div>\n");
		return modal.toString();
	}

	/**
	 * Builds the dialog for sending attached configurations to 3DEXPERIENCE. Besides Force and the
	 * uid, it adds an empty message div below the panel.
	 */
	public static String buildAttachedConfiguration() {
		StringBuilder modal = new StringBuilder();
		modal.append("  <div class='modal' id='modal-attached-configuration' role='dialog'>\n");
		modal.append("    <div class='modal-dialog'>\n");
		modal.append("      <div class='modal-content'>\n");
		modal.append("        <div class='modal-header'>\n");
		modal.append("          <button type='button' class='close' data-dismiss='modal'>&times;</button>\n");
		// The title names the PDM's configuration type when one is set. When
		// StringUtil.isNullOrEmpty reports it as null or empty, the generic word 'Configurations'
		// is used instead. The getter is called twice, once for the test and once for the text.
		modal.append("          <h4 class='modal-title'>" + "Send attached "
				+ (StringUtil.isNullOrEmpty(PdmSystem.getInstance().getConfigurationType()) ? "Configurations" : PdmSystem.getInstance().getConfigurationType()) + " to "
				+ "3DEXPERIENCE" + "</h4>\n");
		modal.append("        </div>\n");
		modal.append("        <div class='modal-body'>\n");
		modal.append("          <div class='panel panel-default'>\n");
		// The message div follows the panel inside modal-body and starts empty.
		modal.append(
				"           <div class='panel-heading'>" + "            <label class='control-label' id='modal-attached-configuration-label'>---</label>\n"
						+ "           </div>" + "           <div class='panel-body'>" + "            <label class='control-label'>Options</label>\n"
						+ "            <div class='checkbox'>\n"
						+ "                <label><input type='checkbox' name='modal-attached-configuration-force' id='modal-attached-configuration-force'>Force</label>\n"
						+ "            </div>\n"
						+ "            <input type='hidden' name='modal-attached-configuration-uid' id='modal-attached-configuration-uid' value='' />\n"
						+ "           </div>" + "          </div>" + "          <div id='modal-attached-configuration-message'>\n" + "          </div>\n");
		// Closes modal-body and appends the footer button, which reuses the fixed 3DEXPERIENCE
		// literal.
		modal.append("        </div>\n" + "        <div class='modal-footer'>\n"
				+ "          <button type='button' name='modal-attached-configuration-submit' id='modal-attached-configuration-submit' class='btn btn-default' data-controls-modal='modal-attached-configuration' data-dismiss='modal'>Send to " + "3DEXPERIENCE"
				+ "</button>\n" + "        </div>\n" + "      </div>\n" + "    </div>\n" + "  </div>\n");
		return modal.toString();
	}

	/**
	 * Builds a dialog with the same layout as buildAttachedConfiguration, but with a fixed title
	 * and its own modal-configuration-data prefix; it reads no settings and no PDM type.
	 */
	public static String buildConfigurationData() {
		StringBuilder modal = new StringBuilder();
		modal.append("  <div class='modal' id='modal-configuration-data' role='dialog'>\n");
		modal.append("    <div class='modal-dialog'>\n");
		modal.append("      <div class='modal-content'>\n");
		modal.append("        <div class='modal-header'>\n");
		modal.append("          <button type='button' class='close' data-dismiss='modal'>&times;</button>\n");
		modal.append("          <h4 class='modal-title'>" + "Send Configuration data to " + "3DEXPERIENCE" + "</h4>\n");
		modal.append("        </div>\n");
		modal.append("        <div class='modal-body'>\n");
		modal.append("          <div class='panel panel-default'>\n");
		// Emits the placeholder label, an unchecked Force box, the empty uid and an empty message
		// div, in that order.
		modal.append("           <div class='panel-heading'>" + "            <label class='control-label' id='modal-configuration-data-label'>---</label>\n"
				+ "           </div>" + "           <div class='panel-body'>" + "            <label class='control-label'>Options</label>\n" + "            <div class='checkbox'>\n"
				+ "                <label><input type='checkbox' name='modal-configuration-data-force' id='modal-configuration-data-force'>Force</label>\n" + "            </div>\n"
				+ "            <input type='hidden' name='modal-configuration-data-uid' id='modal-configuration-data-uid' value='' />\n" + "           </div>" + "          </div>"
				+ "          <div id='modal-configuration-data-message'>\n" + "          </div>\n");
		// Closes modal-body, then adds the footer and the closing content, dialog and outer divs.
		modal.append("        </div>\n" + "        <div class='modal-footer'>\n"
				+ "          <button type='button' name='modal-configuration-data-submit' id='modal-configuration-data-submit' class='btn btn-default' data-controls-modal='modal-configuration-data' data-dismiss='modal'>Send to " + "3DEXPERIENCE"
				+ "</button>\n"
				+ "        </div>\n" + "      </div>\n" + "    </div>\n" + "  </div>\n");
		return modal.toString();
	}

	/**
	 * Builds a send-configuration dialog for a single configuration. Its layout matches
	 * buildConfigurationModel, with the uid input after modal-body, and it reads no settings.
	 */
	public static String buildSingleConfiguration() {
		StringBuilder modal = new StringBuilder();
		modal.append("  <div class='modal' id='modal-single-configuration' role='dialog'>\n");
		modal.append("      <div class='modal-dialog'>\n");
		modal.append("          <div class='modal-content'>\n");
		modal.append("              <div class='modal-header'>\n");
		modal.append("                  <button type='button' class='close' data-dismiss='modal'>&times;</button>\n");
		modal.append("                  <h4 class='modal-title'>Send Configuration data to " + "3DEXPERIENCE" + "</h4>\n");
		modal.append("              </div>\n");
		modal.append("              <div class='modal-body'>\n");
		modal.append("                  <div class='panel panel-default'>\n");
		// Closes the panel body, the panel and modal-body in this one expression before the uid
		// input, so the footer append below starts directly inside modal-content.
		modal.append(
				"                      <div class='panel-heading'>" + "                          <label class='control-label' id='modal-single-configuration-label'>---</label>\n"
						+ "                      </div>" + "                      <div class='panel-body'>"
						+ "                          <label class='control-label'>Send to options</label>\n" + "                          <div class='checkbox'>\n"
						+ "                              <label><input type='checkbox' name='modal-single-configuration-force' id='modal-single-configuration-force'>Force</label>\n"
						+ "                          </div>\n" + "                      </div>\n" + "                  </div>\n" + "              </div>\n"
						+ "              <input type='hidden' name='modal-single-configuration-uid' id='modal-single-configuration-uid' value='' />\n");
		// Footer plus the closing divs for content, dialog and the outer modal.
		modal.append(
				"              <div class='modal-footer'>\n" + "                  <button type='button' name='modal-single-configuration-submit' id='modal-single-configuration-submit' class='btn btn-default' data-controls-modal='modal-single-configuration-submit' "
						+ "data-dismiss='modal'>Send to " + "3DEXPERIENCE" + "</button>\n" + "              </div>\n" + "          </div>\n" + "      </div>\n" + "  </div>\n");
		return modal.toString();
	}

	/**
	 * Builds the send-to-3DEXPERIENCE dialog for a folder. Unlike buildObjectTo3dx, the
	 * revision-rule checkbox and select are emitted for every PDM type, and only the
	 * send-configuration control depends on TEAMCENTER.
	 */
	public static String buildFolderTo3dx() {
		SystemType pdmSystem = PdmSystem.getInstance().getType();
		// The PDM-side export flag, null-guarded as elsewhere; it is combined with the TEAMCENTER
		// test further down.
		boolean isConfigurationFromPdmEnabled = Settings.general().getFeatures() != null && Settings.general().getFeatures().getConfigurationExportFromPDM() != null && Settings.general().getFeatures().getConfigurationExportFromPDM().isEnabled();

		StringBuilder modal = new StringBuilder();
		modal.append("  <div class='modal' id='modal-folder-to-3dx' role='dialog'>\n");
		modal.append("      <div class='modal-dialog'>\n");
		modal.append("          <div class='modal-content'>\n");
		modal.append("              <div class='modal-header'>\n");
		modal.append("                  <button type='button' class='close' data-dismiss='modal'>&times;</button>\n");
		modal.append("                  <h4 class='modal-title'>Send Folder to " + "3DEXPERIENCE" + "</h4>\n");
		modal.append("              </div>\n");
		// The remove-existing checkbox is pre-checked. Its wrapping div has the id
		// remove-existing-not-provided-cb-id, which lacks the modal-folder-to-3dx prefix the other
		// ids carry.
		modal.append("              <div class='modal-body'>\n" + "                <div class='panel panel-default'>\n" + "                  <div class='panel-heading'>"
				+ "                     <label class='control-label' id='modal-folder-to-3dx-label'>---</label>\n" + "                  </div>"
				+ "                  <div class='panel-body'>" + "                      <label class='control-label'>Send to options</label>\n"
				+ "                      <div class='checkbox'>\n"
				+ "                          <label><input type='checkbox' name='modal-folder-to-3dx-force' id='modal-folder-to-3dx-force'>Force</label>\n"
				+ "                      </div>\n" + "                      <div class='checkbox' id='remove-existing-not-provided-cb-id'>\n"
				+ "                          <label><input type='checkbox' name='modal-folder-to-3dx-remove-existing-not-provided' id='modal-folder-to-3dx-remove-existing-not-provided' checked='checked'>Remove non-existing children in "
						+ "3DEXPERIENCE" + "</label>\n" + "                      </div>\n" + "                      <div class='checkbox'>\n"
						+ "                          <label><input type='checkbox' name='modal-folder-to-3dx-rev-rule-checkbox' id='modal-folder-to-3dx-rev-rule-checkbox'>Use revision rule for expand</label>\n"
						+ "                      </div>\n" + "                      <div>\n"
						+ "                          <select class='form-control' id='modal-folder-to-3dx-rev-rule-select'>\n" + "                          </select>\n"
						+ "                      </div>\n");

		// The visible Include Variant Conditions checkbox appears only with the flag on and a
		// TEAMCENTER PDM; otherwise the hidden same-named input is emitted.
		if (isConfigurationFromPdmEnabled && pdmSystem == SystemType.TEAMCENTER) {
			modal.append(
					"                      <div class='checkbox'>\n" + "                          <label><input type='checkbox' name='modal-folder-to-3dx-send-configuration' id='modal-folder-to-3dx-send-configuration'>Include Variant Conditions</label>\n"
							+ "                      </div>\n");
		} else {
			modal.append("<div class='checkbox'><input type='hidden' name='modal-folder-to-3dx-send-configuration' id='modal-folder-to-3dx-send-configuration'></div>\n");
		}

		// Folder-only starts unchecked. This append closes the panel body, the panel and
		// modal-body, then places the empty uid input after modal-body.
		modal.append("                      <div class='checkbox'>\n"
				+ "                          <label><input type='checkbox' name='modal-folder-to-3dx-folder-only' id='modal-folder-to-3dx-folder-only'>Only Folder Structure</label>\n"
				+ "                      </div>\n"
				+ "                  </div>" + "                </div>" + "              </div>\n"
				+ "              <input type='hidden' name='modal-folder-to-3dx-uid' id='modal-folder-to-3dx-uid' value='' />\n");
		// Footer and closing divs; the button text is fixed apart from the 3DEXPERIENCE literal.
		modal.append("              <div class='modal-footer'>\n"
				+ "                  <button type='button' name='modal-folder-to-3dx-submit' id='modal-folder-to-3dx-submit' class='btn btn-default' data-controls-modal='modal-folder-to-3dx' data-dismiss='modal'>Send Folder to "
				+ "3DEXPERIENCE" + "</button>\n"
				+ "              </div>\n" + "          </div>\n" + "      </div>\n" + "  </div>\n");
		return modal.toString();
	}

	/**
	 * Builds the revise dialog. As emitted, the alert, the table and the message all carry the
	 * 'hidden' class and the table's tbody is empty, so the body shows only the '---' label.
	 */
	public static String buildReviseIn3dx() {
		StringBuilder modal = new StringBuilder();
		modal.append("  <div class='modal' id='modal-revise-3dx' role='dialog'>\n");
		modal.append("    <div class='modal-dialog'>\n");
		modal.append("      <div class='modal-content'>\n");
		modal.append("        <div class='modal-header'>\n");
		modal.append("          <button type='button' class='close' data-dismiss='modal'>&times;</button>\n");
		modal.append("          <h4 class='modal-title'>" + "Revise in " + "3DEXPERIENCE" + "</h4>\n");
		modal.append("        </div>\n");
		modal.append("        <div class='modal-body'>\n");
		modal.append("          <div class='panel panel-default'>\n");
		// One append builds the rest of the dialog, footer included. Any change to the nesting has
		// to keep the closing tags balanced within this single expression.
		modal.append(
				"            <div class='panel-heading'>" + "              <label class='control-label' id='modal-revise-3dx-label'>---</label>\n" + "            </div>" + "          <div class='panel-body'>"
						+ "            <div class='alert alert-info hidden' role='alert' id='modal-revise-3dx-alert'>Loading revise info ...</div>" + "            <table class='table table-striped table-bordered table-hover hidden' id='modal-revise-3dx-table'><tbody></tbody></table>"
						+ "            <div id='modal-revise-3dx-message' class='hidden'></div>\n"
						+ "            <input type='hidden' name='modal-revise-3dx-uid' id='modal-revise-3dx-uid' value='' />\n" + "          </div>\n" + "         </div>\n" + "        </div>\n"
						+ "        <div class='modal-footer'>\n" + "          <button type='button' name='modal-revise-3dx-submit' id='modal-revise-3dx-submit' class='btn btn-default' data-controls-modal='modal-revise-3dx' data-dismiss='modal'>"
						+ "Revise in " + "3DEXPERIENCE" + "</button>\n" + "        </div>\n" + "      </div>\n" + "    </div>\n" + "  </div>\n");
		return modal.toString();
	}

	/**
	 * Builds the property-update dialog. It uses the wider modal-lg dialog and a four-column
	 * comparison table headed by the PDM and 3DEXPERIENCE names.
	 */
	public static String buildAttributeUpdateIn3dx() {
		// Used in the intro sentence and the first table heading row.
		String pdmSystem = PdmSystem.getInstance().getType().getValue();

		StringBuilder modal = new StringBuilder();
		modal.append("  <div class='modal' id='modal-attribute-update-3dx' role='dialog'>\n");
		// Adds modal-lg to the dialog class, which makes this the only dialog in this class with a
		// size modifier.
		modal.append("    <div class='modal-dialog modal-lg'>\n");
		modal.append("      <div class='modal-content'>\n");
		modal.append("        <div class='modal-header'>\n");
		modal.append("          <button type='button' class='close' data-dismiss='modal'>&times;</button>\n");
		modal.append("          <h4 class='modal-title'>" + "Update properties in " + "3DEXPERIENCE" + "</h4>\n");
		modal.append("        </div>\n");
		modal.append("        <div class='modal-body'>\n");
		modal.append("          <div class='panel panel-default'>\n");
		// The table head has two rows. The first gives the PDM name and 3DEXPERIENCE two columns
		// each (colspan 2 plus 2 makes 4). The second puts Name and Value under each, so a row
		// added to the empty tbody needs four cells to line up: PDM name, PDM value, 3DEXPERIENCE
		// name, 3DEXPERIENCE value.
		modal.append(
				"            <div class='panel-heading'>" + "              <label class='control-label' id='modal-attribute-update-3dx-label'>---</label>\n" + "            </div>" + "            <div class='panel-body'>"
						+ "              <p>Update properties in " + "3DEXPERIENCE" + " with the current values from "+pdmSystem+".</p>"
						+ "              <div class='alert alert-info hidden' role='alert' id='modal-attribute-update-3dx-alert'>Loading attribute update info ...</div>"
						+ "            <table class='table table-striped table-bordered table-hover hidden' id='modal-attribute-update-3dx-table'>" + "              <thead>"
						+ "                <tr>" + "                  <th colspan='2'>"+pdmSystem+"</th>" + "                  <th colspan='2'>"+ "3DEXPERIENCE" + "</th>" + "                </tr>"
						+ "                <tr>" + "                  <th>Name</th>" + "                  <th>Value</th>" + "                  <th>Name</th>" + "                  <th>Value</th>"
						+ "                </tr>" + "              </thead>" + "              <tbody></tbody>" + "            </table>"
						+ "            <div id='modal-attribute-update-3dx-message' class='hidden'></div>\n"
						+ "            <input type='hidden' name='modal-attribute-update-3dx-uid' id='modal-attribute-update-3dx-uid' value='' />\n" + "          </div>\n" + "         </div>\n"
						+ "        </div>\n" + "        <div class='modal-footer'>\n"
						+ "          <button type='button' name='modal-attribute-update-3dx-submit' id='modal-attribute-update-3dx-submit' class='btn btn-default' data-controls-modal='modal-attribute-update-3dx' data-dismiss='modal'>"
						+ "Update properties in " + "3DEXPERIENCE" + "</button>\n" + "        </div>\n" + "      </div>\n" + "    </div>\n" + "  </div>\n");
		return modal.toString();
	}

	/**
	 * Builds the send-to-PDM dialog for a list. It has no panel, placeholder label or uid input,
	 * only an alert paragraph, the options and the footer.
	 */
	public static String buildListToPdm() {
		// The 3DX-side export flag decides whether effectivity can be included, as in the other
		// send-to-PDM dialogs.
		boolean isConfigurationFrom3dxEnabled = Settings.general().getFeatures() != null && Settings.general().getFeatures().getConfigurationExportFrom3DX() != null && Settings.general().getFeatures().getConfigurationExportFrom3DX().isEnabled();
		String pdmSystem = PdmSystem.getInstance().getType().getValue();

		StringBuilder modal = new StringBuilder();
		modal.append("  <div class='modal' id='modal-list-to-pdm' role='dialog'>\n");
		modal.append("    <div class='modal-dialog'>\n");
		modal.append("      <div class='modal-content'>\n");
		modal.append("        <div class='modal-header'>\n");
		modal.append("          <button type='button' class='close' data-dismiss='modal'>&times;</button>\n");
		modal.append("          <h4 class='modal-title'>" + "Send List to " + pdmSystem + "</h4>\n");
		modal.append("        </div>\n");
		modal.append("        <div class='modal-body'>\n");
		// The alert paragraph starts with the 'hidden' class. Both option checkboxes start
		// unchecked, unlike the object and folder dialogs, where remove-existing is pre-checked.
		modal.append("          <p class='alert hidden' id='modal-list-to-pdm-alert' /p>\n" + "            <label class='control-label'>Send to options</label>\n"
				+ "            <div class='checkbox'>\n"
				+ "                <label><input type='checkbox' name='modal-list-to-pdm-force' id='modal-list-to-pdm-force'>Force</label>\n" + "            </div>\n"
				+ "            <div class='checkbox'>\n"
				+ "                <label><input type='checkbox' name='modal-list-to-pdm-remove-existing-not-provided' id='modal-list-to-pdm-remove-existing-not-provided'>Remove non-existing children in " + pdmSystem
				+ "</label>\n" + "            </div>\n");
		// Same visible-or-hidden choice for send-configuration, under the modal-list-to-pdm
		// prefix.
		if (isConfigurationFrom3dxEnabled) {
			modal.append("            <div class='checkbox'>\n"
					+ "              <label><input type='checkbox' name='modal-list-to-pdm-send-configuration' id='modal-list-to-pdm-send-configuration'>Include Effectivity</label>\n" + "            </div>\n");
		} else {
			modal.append("<div class='checkbox'><input type='hidden' name='modal-list-to-pdm-send-configuration' id='modal-list-to-pdm-send-configuration'></div>\n");
		}
		// Closes modal-body and adds the footer button, whose text repeats 'Send List to' with the
		// PDM name.
		modal.append("        </div>\n" + "        <div class='modal-footer'>\n"
				+ "          <button type='button' name='modal-list-to-pdm-submit' id='modal-list-to-pdm-submit' class='btn btn-default' data-controls-modal='modal-list-to-pdm-submit' data-dismiss='modal'>" + "Send List to "
				+ pdmSystem + "</button>\n" + "        </div>\n" + "      </div>\n" + "    </div>\n" + "  </div>\n");
		return modal.toString();
	}

	/**
	 * Builds the send-to-3DEXPERIENCE dialog for a list. TEAMCENTER PDMs get a warning paragraph
	 * and an info div for revision rules, and two hidden revision-rule fields are emitted for
	 * every PDM type.
	 */
	public static String buildListTo3dx() {
		SystemType pdmSystem = PdmSystem.getInstance().getType();
		// Unlike the other builders, this flag already includes the TEAMCENTER test, so a single
		// boolean decides the send-configuration control below. Example: flag enabled with a
		// non-Teamcenter type gives false.
		boolean isConfigurationFromPdmEnabled = Settings.general().getFeatures() != null && Settings.general().getFeatures().getConfigurationExportFromPDM() != null && Settings.general().getFeatures().getConfigurationExportFromPDM().isEnabled() && pdmSystem == SystemType.TEAMCENTER;

		StringBuilder modal = new StringBuilder();
		modal.append("  <div class='modal' id='modal-list-to-3dx' role='dialog'>\n");
		modal.append("    <div class='modal-dialog'>\n");
		modal.append("      <div class='modal-content'>\n");
		modal.append("        <div class='modal-header'>\n");
		modal.append("          <button type='button' class='close' data-dismiss='modal'>&times;</button>\n");
		modal.append("          <h4 class='modal-title'>" + "Send List to " + "3DEXPERIENCE" + "</h4>\n");
		modal.append("        </div>\n");
		modal.append("        <div class='modal-body'>\n");
		// Starts hidden; in the TEAMCENTER case a separate warning paragraph follows it.
		modal.append("          <p class='alert hidden' id='modal-list-to-3dx-alert' /p>\n");
		// The revision-rule warning paragraph exists only for TEAMCENTER and also starts hidden.
		if (pdmSystem == SystemType.TEAMCENTER) {
			modal.append("            <p class='alert alert-warning hidden' id='modal-list-to-3dx-alert-rev-rule-warning' /p>\n");
		}
		// Force and remove-existing both start unchecked here.
		modal.append("          <label class='control-label'>Send to options:</label>\n" + "          <div class='checkbox'>\n"
				+ "            <label><input type='checkbox' name='modal-list-to-3dx-force' id='modal-list-to-3dx-force'>Force</label>\n" + "          </div>\n" + "          <div class='checkbox'>\n"
				+ "            <label><input type='checkbox' name='modal-list-to-3dx-remove-existing-not-provided' id='modal-list-to-3dx-remove-existing-not-provided'>Remove non-existing children in "
				+ "3DEXPERIENCE" + "</label>\n" + "          </div>\n");

		// Adds an empty div for revision-rule information, again only for TEAMCENTER; nothing is
		// written into it here.
		if(pdmSystem == SystemType.TEAMCENTER) {
			modal.append(
					"          <div>\n" + "            <div id='modal-list-to-3dx-rev-rules-info'></div>\n"
					+ "          </div>\n" );
		}

		// Shows the visible checkbox when the combined flag is true; otherwise the hidden
		// same-named input keeps the id present.
		if (isConfigurationFromPdmEnabled) {
			modal.append(
					"          <div class='checkbox'><label><input type='checkbox' name='modal-list-to-3dx-send-configuration' id='modal-list-to-3dx-send-configuration'>Include Variant Conditions</label></div>\n");
		} else {
			modal.append("<div class='checkbox'><input type='hidden' name='modal-list-to-3dx-send-configuration' id='modal-list-to-3dx-send-configuration'></div>\n");
		}
		// The revision-rule name and uid hidden inputs are emitted for every PDM type with empty
		// values, so they exist even when the rule controls above are absent. They sit inside
		// modal-body, which this append then closes before the footer.
		modal.append("         <input type='hidden' name='modal-list-to-3dx-revrule-name' id='modal-list-to-3dx-revrule-name' value='' />\n" +
				"         <input type='hidden' name='modal-list-to-3dx-revrule-uid' id='modal-list-to-3dx-revrule-uid' value='' />\n" +
				"        </div>\n"
				+ "        <div class='modal-footer'>\n"
				+ "          <button type='button' name='modal-list-to-3dx-submit' id='modal-list-to-3dx-submit' class='btn btn-default' data-controls-modal='modal-list-to-3dx' data-dismiss='modal'>" + "Send List to "
				+ "3DEXPERIENCE" + "</button>\n" + "        </div>\n" + "      </div>\n" + "    </div>\n" + "  </div>\n");
		return modal.toString();
	}
}
