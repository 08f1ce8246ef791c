// PDM object page: the object tree and, for the selected object, the processes that can start from it.
$(function () {
	var settings = PDM_INFO_SETTINGS;
	xciTreeView('./PdmInfo', settings.rootObject, function (object) {
		var buttons = [];
		if (object.type === 'RevisionType') {
			if (settings.isObjectTransferEnabled) buttons.push({label: 'Send to 3DEXPERIENCE', type: 'OBJECT_PDM'});
			if (settings.isStructureCompareEnabled) buttons.push({label: 'Structure compare', type: 'STRUCTURE_COMPARE_PDM'});
			if (settings.isReviseIn3dxEnabled) buttons.push({label: 'Revise in 3DEXPERIENCE', type: 'REVISE_IN_3DX'});
			if (settings.isConfigurationExportEnabled) buttons.push({label: 'Send configuration data', type: 'SEND_CONFIGURATION_TO_3DX'},
				{label: 'Send attached configuration', type: 'SEND_ATTACHED_CONFIGURATION_TO_3DX'});
		} else if (object.type === 'FolderType' && settings.isFolderTransferEnabled) {
			buttons.push({label: 'Send folder to 3DEXPERIENCE', type: 'FOLDER_PDM'});
		} else if (object.type === 'ConfigurationType' && settings.isConfigurationExportEnabled) {
			buttons.push({label: 'Send ' + settings.configurationType + ' to 3DEXPERIENCE', type: 'SEND_SINGLE_CONFIGURATION_TO_3DX'});
		}
		return buttons.filter(function (button) { return $('#' + XCI_MODALS[button.type]).length; });
	});
});
