// The send/compare/rerun dialogs of ModalBuilder: each dialog 'modal-X' has a label 'modal-X-label', a
// hidden uid 'modal-X-uid', option checkboxes 'modal-X-<option>' and a button 'modal-X-submit' that
// submits the process to the REST API (POST ./api/Process {type, parameters}).

// job type -> dialog
var XCI_MODALS = {
	OBJECT_3DX: 'modal-object-to-pdm', PARALLEL_OBJECT_3DX: 'modal-object-to-pdm',
	OBJECT_PDM: 'modal-object-to-3dx', PARALLEL_OBJECT_PDM: 'modal-object-to-3dx',
	FOLDER_PDM: 'modal-folder-to-3dx', FOLDER_3DX: 'modal-folder-to-pdm',
	CONFIGURATION_3DX: 'modal-configuration-model',
	STRUCTURE_COMPARE_3DX: 'modal-compare-from-3dx', STRUCTURE_COMPARE_PDM: 'modal-compare-from-pdm',
	LIST_PDM: 'modal-list-to-3dx', LIST_3DX: 'modal-list-to-pdm',
	SEND_ATTACHED_CONFIGURATION_TO_3DX: 'modal-attached-configuration',
	SEND_CONFIGURATION_TO_3DX: 'modal-configuration-data',
	SEND_SINGLE_CONFIGURATION_TO_3DX: 'modal-single-configuration',
	UPDATE_IN_3DX: 'modal-attribute-update-3dx', REVISE_IN_3DX: 'modal-revise-3dx'
};

// option suffix -> [REST API parameter, job parameter]
var XCI_MODAL_OPTIONS = {
	'force': ['force', 'FORCE'],
	'remove-existing-not-provided': ['removeExistingNotProvided', 'REMOVE_EXISTING_NOT_PROVIDED'],
	'send-configuration': ['sendConfiguration', 'SEND_CONFIGURATION'],
	'transfer-substructures': ['transferSubstructuresParallel', 'TRANSFER_SUBSTRUCTURES_PARALLEL'],
	'transfer-loc': ['transferLocationOfControl', 'TRANSFER_LOC'],
	'structure-filter-only': ['transferStructureFilterOnly', 'TRANSFER_STRUCTURE_FILTER_ONLY'],
	'folder-only': ['folderOnly', 'FOLDER_ONLY'],
	'check-documents': ['check3dxDocuments', 'CHECK_DOCUMENTS'],
	'check-tdx-data': ['check3dxData', 'CHECK_TDX_DATA'],
	'check-pdm-data': ['checkPdmData', 'CHECK_PDM_DATA']
};

// Opens the dialog of a job type for an object; params holds the job parameters to start from.
function showProcessModal(type, uid, label, params) {
	var modal = XCI_MODALS[type];
	params = params || {};
	$('#' + modal).data('xci-type', type.replace('PARALLEL_', '')).data('xci-params', params);
	$('#' + modal + '-uid').val(uid);
	$('#' + modal + '-label').text(label);
	$.each(XCI_MODAL_OPTIONS, function (suffix, names) {
		var box = $('#' + modal + '-' + suffix + '[type=checkbox]');
		if (box.length && params[names[1]] !== undefined) {
			box.prop('checked', params[names[1]] === 'true');
		}
	});
	if (params.EXPAND_LEVEL !== undefined && parseInt(params.EXPAND_LEVEL, 10) >= 0) {
		$('input[name=' + modal + '-expand-depth][value=' + (params.EXPAND_LEVEL === '0' ? 'none' : 'select_depth') + ']').prop('checked', true);
		$('#' + modal + '-expand-depth-text').val(params.EXPAND_LEVEL);
	}
	$('#' + modal + '-structure-name').val(params.STRUCTURE_FILTER || '');
	$('#' + modal + '-named-structure-checkbox').prop('checked', !!params.STRUCTURE_FILTER);
	fillRuleSelect('#' + modal + '-rev-rule-select', 'Teamcenter/RevisionRule', 'revisionRules', params.REVISION_RULE_UID);
	fillRuleSelect('#' + modal + '-variant-select', 'Teamcenter/ItemRevision/' + encodeURIComponent(uid) + '/VariantRule', 'variantRules', params.VARIANT_RULE_UID);
	$('#' + modal).modal('show');
}

// Teamcenter dialogs: the revision rules and the variant rules of the object to choose from.
function fillRuleSelect(selector, path, key, selectedUid) {
	var select = $(selector);
	if (select.length) {
		xciApi('GET', path, null, function (answer) {
			select.empty();
			answer[key].forEach(function (rule) {
				select.append($('<option></option>').val(rule.uid).text(rule.name).prop('selected', rule.uid === selectedUid));
			});
		});
	}
}

// Rerun from the process page: the job parameters come from the process' parameters table.
function showModalFromProcessView(event, type, processId) {
	event.stopPropagation();
	var params = {};
	$('#process-' + processId + '-parameters tbody tr').each(function () {
		var cells = $(this).children('td');
		params[cells.eq(0).text()] = cells.eq(1).text();
	});
	showProcessModal(type, params.UID || '', params.OBJECT_STRING || params.UID || '', params);
}

// Collects the dialog's parameters and submits the process.
function submitProcessModal(modal) {
	var dialog = $('#' + modal);
	var job = dialog.data('xci-params') || {};
	var parameters = {};
	var uid = $('#' + modal + '-uid').val();
	if (uid) {
		parameters.uid = uid;
	}
	$.each(XCI_MODAL_OPTIONS, function (suffix, names) {
		var box = $('#' + modal + '-' + suffix + '[type=checkbox]');
		if (box.length) {
			parameters[names[0]] = box.prop('checked');
		}
	});
	var depth = $('input[name=' + modal + '-expand-depth]:checked').val();
	if (depth === 'none') {
		parameters.expandLevel = 0;
	} else if (depth === 'select_depth') {
		parameters.expandLevel = parseInt($('#' + modal + '-expand-depth-text').val(), 10) || 0;
	}
	if ($('#' + modal + '-rev-rule-checkbox').prop('checked')) {
		parameters.revisionRuleUid = $('#' + modal + '-rev-rule-select').val();
		parameters.revisionRuleName = $('#' + modal + '-rev-rule-select option:selected').text();
	}
	if ($('#' + modal + '-variant-checkbox').prop('checked')) {
		parameters.variantRuleUid = $('#' + modal + '-variant-select').val();
		parameters.variantRuleName = $('#' + modal + '-variant-select option:selected').text();
	}
	var structureName = $('#' + modal + '-structure-name').val();
	if (structureName && $('#' + modal + '-named-structure-checkbox').prop('checked') !== false) {
		parameters.structureName = structureName;
	}
	if (job.LIST_INFO_ID) {
		parameters.listInfoId = job.LIST_INFO_ID;
	}
	xciApi('POST', 'Process', {type: dialog.data('xci-type'), parameters: parameters}, function (answer) {
		xciMessage('success', 'Process ' + answer.id + ' submitted.');
	});
}

$(function () {
	$(document).on('click', '[id^=modal-][id$=-submit]', function () {
		submitProcessModal(this.id.replace(/-submit$/, ''));
	});
});
