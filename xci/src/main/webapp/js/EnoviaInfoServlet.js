// 3DEXPERIENCE object page: the object tree and, for the selected object, the processes that can start from it.
$(function () {
	var settings = ENOVIA_INFO_SETTINGS;
	xciTreeView('./3DXInfo', settings.rootObject, function (object) {
		var buttons = [];
		if (object.type === 'RevisionType') {
			if (settings.isObjectTransferEnabled) buttons.push({label: 'Send to ' + settings.targetSystem, type: 'OBJECT_3DX'});
			if (settings.isStructureCompareEnabled) buttons.push({label: 'Structure compare', type: 'STRUCTURE_COMPARE_3DX'});
		} else if ((object.type === 'FolderType' || object.type === 'SubFolderType') && settings.isFolderTransferEnabled) {
			buttons.push({label: 'Send bookmark to ' + settings.targetSystem, type: 'FOLDER_3DX'});
		} else if (object.type.indexOf('ConfigurationModel') === 0 && settings.isConfigurationExportEnabled) {
			buttons.push({label: 'Send model to ' + settings.targetSystem, type: 'CONFIGURATION_3DX'});
		}
		return buttons.filter(function (button) { return $('#' + XCI_MODALS[button.type]).length; });
	});
});
