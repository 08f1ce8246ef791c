/*
 * Writes the HTML for the list transfer view: a tab bar and up to two tab panes, one labelled with
 * the PDM system and one labelled 3DEXPERIENCE. Each pane holds a CSV upload form, send and save
 * buttons, a hidden validation alert and an empty result table. write is the entry point; it reads
 * the feature flags from Settings on every call and passes one computed active-tab flag to both
 * the header and the 3DEXPERIENCE pane, so the two agree. The PDM system type is read once at
 * class load and decides the tab label, the id column title, and the Teamcenter-only revision rule
 * select and Validate button. Element ids carry a 'pdm' or 'tdx' prefix so the two panes never
 * share an id.
 */
package com.caltelix.xci.servlet.list;

import com.caltelix.xci.pdm.PdmSystem;
import com.caltelix.xci.pdm.interfaces.ISystemImplementation.SystemType;
import com.caltelix.xci.servlet.ModalBuilder;
import com.caltelix.xci.settings.Settings;

import java.io.PrintWriter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ListViewRenderer {
	private static final Logger LOG = LogManager.getLogger(ListViewRenderer.class);
	
	/**
	 * Read once when the class is initialised, so label and layout choices stay fixed for the
	 * lifetime of the loaded class.
	 */
	private static final SystemType systemType = PdmSystem.getInstance().getType();
	/**
	 * Default label, kept for any system type the switch below does not name.
	 */
	private static String systemLabel = "PDM";
	
	static {
		// Maps the system type to the text used on the PDM tab and the 'Send to' button; for
		// example TEAMCENTER gives 'Teamcenter'.
		switch(systemType) {
		case ARAS:
			systemLabel = "Aras"; 
			break;
		case CIMDB: 
			systemLabel = "CIMDB";
			break;
		case TEAMCENTER:
			systemLabel = "Teamcenter";
			break;
		default:
			break;
		}
	}
	
	/**
	 * Writes nothing only when both flags are configured and both are disabled; a null features
	 * object or a null flag counts as enabled, so an empty configuration shows everything.
	 */
	public void write(final PrintWriter writer) {
		if(Settings.general().getFeatures() == null
		|| Settings.general().getFeatures().getListToPDM() == null
		|| Settings.general().getFeatures().getListToPDM().isEnabled()
		|| Settings.general().getFeatures() == null
		|| Settings.general().getFeatures().getListTo3DX() == null
		|| Settings.general().getFeatures().getListTo3DX().isEnabled()) {
			// True only when the ListToPDM flag is enabled or unset and the ListTo3DX flag is
			// present and disabled. Example: ListToPDM null and ListTo3DX disabled gives true, so
			// the 3DEXPERIENCE tab becomes active; with both enabled it is false and the first tab
			// stays active.
			final boolean firstActive = (Settings.general().getFeatures() == null
										|| Settings.general().getFeatures().getListToPDM() == null
										|| Settings.general().getFeatures().getListToPDM().isEnabled())	// tab 2 is enabled
										&& (Settings.general().getFeatures() != null
										 && Settings.general().getFeatures().getListTo3DX() != null
										 && !Settings.general().getFeatures().getListTo3DX().isEnabled());	// tab 1 is disabled -> tab 2 must be active (if enabled)
			
			writer.println("<div>");
				writeTabHeader(writer, firstActive);
				
				writer.println("  <div class='tab-content' id='type-tab-content'>");
				// The PDM pane is guarded by the ListTo3DX flag and the 3DEXPERIENCE pane by the
				// ListToPDM flag, the same conditions writeTabHeader uses, so each tab link gets
				// its pane.
				if(Settings.general().getFeatures() == null
				|| Settings.general().getFeatures().getListTo3DX() == null
				|| Settings.general().getFeatures().getListTo3DX().isEnabled()) {
					writePDMTab(writer);
				}
				
				if(Settings.general().getFeatures() == null
				|| Settings.general().getFeatures().getListToPDM() == null
				|| Settings.general().getFeatures().getListToPDM().isEnabled()) {
					write3dxTab(writer, firstActive);
				}
				writer.println("  </div>");
			writer.println("</div>");
		}
	}
	
	/**
	 * The first link, when written, is always active; the 3DEXPERIENCE link is active only through
	 * firstActive, which is true only when the first link is left out.
	 */
	private void writeTabHeader(final PrintWriter writer, final boolean firstActive) {
		writer.println("	<ul class='nav nav-tabs' id='list-tabs'>");
		
		// CIM DB only supports one direction -> no need for tabs
		if(systemType != SystemType.CIMDB) {
			if(Settings.general().getFeatures() == null
			|| Settings.general().getFeatures().getListTo3DX() == null
			|| Settings.general().getFeatures().getListTo3DX().isEnabled()) {
				writer.println("		<li class='active'>");
				writer.println("	      <a href='#pdm-list-tab' data-toggle='tab'>"+systemLabel+"</a>");
				writer.println("		</li>");
			}
			
			if(Settings.general().getFeatures() == null
			|| Settings.general().getFeatures().getListToPDM() == null
			|| Settings.general().getFeatures().getListToPDM().isEnabled()) {
				if(firstActive) {
					writer.println("		<li class='active'>");
				}
				else {
					writer.println("		<li>");					
				}
				
				writer.println("		  <a href='#tdx-list-tab' data-toggle='tab'>3DEXPERIENCE</a>");
				writer.println("		</li>");
			}
		}
		else {
			// For CIM DB the single 3DEXPERIENCE link is written active whatever the feature flags
			// say, which is why write3dxTab also makes its pane active for CIM DB.
			writer.println("		<li class='active'>");
			writer.println("			<a href='#tdx-list-tab' data-toggle='tab'>3DEXPERIENCE</a>");
			writer.println("		</li>");			
		}
		
		writer.println("	</ul>");
	}
	
	
	/**
	 * Writes the pane with id 'pdm-list-tab' that the first header link targets; it is always
	 * written active because that link is always active when present.
	 */
	private void writePDMTab(final PrintWriter writer) {
		// CIM DB only supports one direction -> no need for PDM tab
		if(systemType != SystemType.CIMDB) {
			writer.println("      <div class='tab-pane fade active in' id='pdm-list-tab'>");
			
				// create well
				writer.println("        <div class='well'>");
					// header
					writer.println(ModalBuilder.buildListTo3dx());
					
					// form
					writeInputForm(writer, true);
				writer.println("        </div>");
				
				// list container
				writeListContainer(writer, true);
			writer.println("      </div>");
		}
	}
	
	private void write3dxTab(final PrintWriter writer, final boolean firstActive) {
		// CIM DB has only this pane, whose header tab is always active -> the pane is always active;
		// otherwise the active state depends only on firstActive.
		if(systemType == SystemType.CIMDB) {
			writer.println("      <div class='tab-pane fade active in' id='tdx-list-tab'>");
		}
		else {
			if(firstActive) {
				writer.println("      <div class='tab-pane fade active in' id='tdx-list-tab'>");
			}
			else {
				writer.println("      <div class='tab-pane fade' id='tdx-list-tab'>");
			}
		}
			
			// create well
			writer.println("        <div class='well'>");
				// header
				writer.println(ModalBuilder.buildListToPdm());
				
				// form
				writeInputForm(writer, false);
			writer.println("        </div>");
			// list container
			writeListContainer(writer, false);
		writer.println("      </div>");
	}
	
	/**
	 * Writes a form posting to ./ListProcessing; the prefix keeps ids apart across panes, e.g.
	 * 'pdm-add-csv-id' versus 'tdx-add-csv-id'.
	 */
	private void writeInputForm(final PrintWriter writer, final boolean isPdm) {
		final String prefix = isPdm ? "pdm" : "tdx";
		
		writer.println("    <form class='form-horizontal' method='POST' action='./ListProcessing' target='_self'>");
		writer.println("      <div class='form-group'>");
		writer.println("        <label class='col-sm-1 control-label' for='"+prefix+"-add-csv-id'>CSV file:</label>");
		
		writer.println("        <div class='col-sm-3'>");
		// Teamcenter PDM uploads call readCsvFileWithoutValidate because validation is started by
		// the separate Validate button written further down; every other case validates on file
		// selection.
		if(isPdm && systemType == SystemType.TEAMCENTER) {
			// Teamcenter file selection -> no pre-validation
			writer.println("          <input class='btn btn-default' id='"+prefix+"-add-csv-id' type='file' onclick='this.value=null;' "
							+"onchange='readCsvFileWithoutValidate(this.files, "+isPdm+");' accept='.csv' />");
		}
		else {
			// onclick clears the input first, so choosing the same file again still fires
			// onchange.
			writer.println("          <input class='btn btn-default' id='"+prefix+"-add-csv-id' type='file' onclick='this.value=null;' "
							+"onchange='readCsvFileAndValidate(this.files, "+isPdm+");' accept='.csv' />");
		}
		writer.println("        </div>");
		
		// add revision rule selection for Teamcenter
		if(isPdm && systemType == SystemType.TEAMCENTER) {
			writeRevisionRuleSelect(writer, prefix);
			writer.println("        <div class='col-sm-3'>");
		}
		else {
			writer.println("        <div class='col-sm-3 col-sm-offset-5'>");
		}
			writer.println("          <div class='btn-group' role='group'>");
			if(isPdm) {
				// Both send buttons and the Save button are written disabled; the 'Send to' text
				// reuses the label chosen at class load.
				writer.println("            <button class='btn btn-primary disabled' id='pdm-to-3dx-id' disabled='true'>Send to 3DEXPERIENCE</button>");
			}
			else {
				writer.println("            <button class='btn btn-primary disabled' id='tdx-to-pdm-id' disabled='true'>Send to "+ListViewRenderer.systemLabel+"</button>");				
			}
			writer.println("            <button class='btn btn-default disabled' id='"+prefix+"SaveBtn' disabled='true' onclick='saveList(event, "+isPdm+")'>Save</button>");		
			writer.println("          </div>");
		writer.println("        </div>");
		writer.println("      </div>");
		
		// add validation button for Teamcenter
		if(isPdm && systemType == SystemType.TEAMCENTER) {
			writer.println("      <div class='form-group'>");
			writer.println("        <div class='col-sm-1'>");
			writer.println("          <button class='btn btn-primary' id='pdm-to-3dx-validate' data-loading-text='Validating...' "
								  +"onclick='event.preventDefault();validate("+isPdm+");'>Validate</button>");
			writer.println("        </div>");
			writer.println("      </div>");
		}
		
		writer.println("    </form>");

	}

	/**
	 * Takes a two-column label and a three-column select, five columns in total, matching the
	 * offset used in writeInputForm when this block is absent.
	 */
	private void writeRevisionRuleSelect(final PrintWriter writer, final String prefix) {
		writer.println("    <label class='col-sm-2 control-label' for='"+prefix+"-list-revrule'>Revision Rule:</label>");
		writer.println("    <div class='col-sm-3'>");
		writer.println("      <select class='form-control' id='"+prefix+"-list-revrule' type='text'>");
		
		// options are added dynamically
		
		writer.println("      </select>");
		// Hidden span with id prefix + 'UsedRevRule', written empty.
		writer.println("  	  <span class='hidden' id='"+prefix+"UsedRevRule'></span>");
		writer.println("    </div>");
	}

	
	/**
	 * Groups the validation alert and the result table under one container id per prefix.
	 */
	private void writeListContainer(final PrintWriter writer, final boolean isPdm) {
		final String prefix = isPdm ? "pdm" : "tdx";
		
		writer.println("   <div id='"+prefix+"-object-list-container'>");
			writeValidationAlert(writer, isPdm);
			writeTable(writer, isPdm);
		writer.println("   </div>");
	}
	
	private void writeValidationAlert(final PrintWriter writer, final boolean isPdm) {
		final String prefix = isPdm ? "pdm" : "tdx";
		// The alert row starts hidden; the checkbox passes the pane's isPdm flag to
		// showOnlyInvalid.
		writer.println("     <div class='row hidden' id='"+prefix+"ValidationAlertContainer'>");
		writer.println("       <div class='col-sm-12'>");
		writer.println("         <div class='alert' id='"+prefix+"ValidationAlert'>");
		writer.println("           <div class='row'>");
		writer.println("             <div class='col-sm-9'>");
		writer.println("               <label id='"+prefix+"ValidationAlertLabel'>Validation...</label>");
		writer.println("             </div>");
		writer.println("             <div class='col-sm-3'>");
		writer.println("               <label class='checkbox-inline'><input type='checkbox' id='"+prefix+"ShowInvalidCheckbox' onclick='showOnlyInvalid(this, "+isPdm+")'>Only show invalid objects</label>");
		writer.println("             </div>");
		writer.println("           </div>");
		writer.println("         </div>");
		writer.println("       </div>");
		writer.println("     </div>");
	}	

	private void writeTable(final PrintWriter writer, final boolean isPdm) {
		final String prefix = isPdm ? "pdm" : "tdx";
		
		// Identifier column title: 'Name' for the 3DEXPERIENCE pane, otherwise 'ID', replaced by
		// 'Part Number' for Aras and 'Item ID' for Teamcenter.
		String idColumnName = isPdm ? "ID" : "Name";
		if(isPdm && systemType == SystemType.ARAS) {
			idColumnName = "Part Number";
		}
		else if(isPdm && systemType == SystemType.TEAMCENTER) {
			idColumnName = "Item ID";
		}
		
		writer.println("     <div class='row hidden' id='"+prefix+"TableContainer'>");
		writer.println("       <div class='col-sm-12'>");
		writer.println("         <table class='table table-bordered table-hover table-striped table-condensed' id='"+prefix+"-list-table'>");
		// Six header cells with the UID cell hidden; the visible widths 1+4+1+3+3 fill the
		// 12-column grid.
		writer.println(
						"           <thead>\n" +
				  		"             <tr>\n" +
				  		"               <th class='col-xs-1'>Line</th>\n" +
				  		"               <th class='col-xs-4'>"+idColumnName+"</th>\n" +
				  		"               <th class='col-xs-1'>Revision</th>\n" +
				  		"               <th class='col-xs-3'>Type</th>\n" +
				  		"               <th class='hidden'>UID</th>\n" +
				  		"               <th class='col-xs-3'>Status</th>\n" +
				  		"             </tr>\n" +
				  		"           </thead>\n"		
				);
		// The body starts empty and the valid counter at 0.
		writer.println("           <tbody></tbody>");
		writer.println("         </table>");
		writer.println("  	     <span class='hidden' id='"+prefix+"-valid-count'>0</span>");
		writer.println("       </div>");
		writer.println("     </div>");
	}
}
