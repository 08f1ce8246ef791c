// List processing page: a CSV list (one object a line: name, revision, type; comma or semicolon) is
// validated over the REST API (List/PDM/Validate, List/3DX/Validate) and the valid list is sent as a
// list process (List/PDM, List/3DX) with the options of the send dialog.

var xciLists = {pdm: [], tdx: []};

function listPrefix(isPdm) {
	return isPdm ? 'pdm' : 'tdx';
}

// Reads the CSV lines into list objects (line, name, revision, type).
function readCsv(files, isPdm, then) {
	if (!files || !files.length) {
		return;
	}
	var reader = new FileReader();
	reader.onload = function () {
		var list = [];
		reader.result.split(/\r?\n/).forEach(function (text, index) {
			var cells = text.split(/[;,]/).map(function (cell) { return cell.trim(); });
			if (cells[0]) {
				list.push({line: index + 1, name: cells[0], revision: cells[1] || '', type: cells[2] || ''});
			}
		});
		xciLists[listPrefix(isPdm)] = list;
		showList(isPdm, list);
		then();
	};
	reader.readAsText(files[0]);
}

function readCsvFileWithoutValidate(files, isPdm) {
	readCsv(files, isPdm, function () {
		$('#' + listPrefix(isPdm) + 'ValidationAlertContainer').addClass('hidden');
		setListButtons(isPdm, false);
	});
}

function readCsvFileAndValidate(files, isPdm) {
	readCsv(files, isPdm, function () { validate(isPdm); });
}

// Validates the list read last; the answer's status of each object is shown in the table.
function validate(isPdm) {
	var prefix = listPrefix(isPdm);
	var body = {list: xciLists[prefix], revisionRuleUid: $('#' + prefix + '-list-revrule').val() || ''};
	if (isPdm && $('#pdm-list-revrule').length) {
		body.revisionRuleName = $('#pdm-list-revrule option:selected').text();
		$('#pdmUsedRevRule').text(body.revisionRuleName);
	}
	$('#pdm-to-3dx-validate').button('loading');
	xciApi('POST', 'List/' + (isPdm ? 'PDM' : '3DX') + '/Validate', body, function (answer) {
		xciLists[prefix] = answer.list;
		showList(isPdm, answer.list);
		var invalid = answer.list.filter(function (object) { return object.status !== 'Valid'; }).length;
		$('#' + prefix + '-valid-count').text(answer.list.length - invalid);
		$('#' + prefix + 'ValidationAlert').removeClass('alert-success alert-warning').addClass(invalid ? 'alert-warning' : 'alert-success');
		$('#' + prefix + 'ValidationAlertLabel').text(invalid ? invalid + ' of ' + answer.list.length + ' objects are not valid.' : 'All ' + answer.list.length + ' objects are valid.');
		$('#' + prefix + 'ValidationAlertContainer').removeClass('hidden');
		setListButtons(isPdm, invalid === 0 && answer.list.length > 0);
	}).always(function () {
		$('#pdm-to-3dx-validate').button('reset');
	});
}

function showList(isPdm, list) {
	var prefix = listPrefix(isPdm);
	var body = $('#' + prefix + '-list-table tbody').empty();
	list.forEach(function (object) {
		var row = $('<tr></tr>').toggleClass('danger', object.status !== undefined && object.status !== 'Valid');
		[object.line, object.name, object.revision, object.type].forEach(function (value) {
			row.append($('<td></td>').text(value === undefined ? '' : value));
		});
		row.append($('<td class="hidden"></td>').text(object.uid || ''), $('<td></td>').text(object.status || ''));
		body.append(row);
	});
	$('#' + prefix + 'TableContainer').removeClass('hidden');
	showOnlyInvalid(document.getElementById(prefix + 'ShowInvalidCheckbox'), isPdm);
}

function showOnlyInvalid(checkbox, isPdm) {
	var rows = $('#' + listPrefix(isPdm) + '-list-table tbody tr');
	rows.show();
	if (checkbox && checkbox.checked) {
		rows.not('.danger').hide();
	}
}

function setListButtons(isPdm, valid) {
	var prefix = listPrefix(isPdm);
	$('#' + (isPdm ? 'pdm-to-3dx-id' : 'tdx-to-pdm-id')).prop('disabled', !valid).toggleClass('disabled', !valid);
	$('#' + prefix + 'SaveBtn').prop('disabled', !xciLists[prefix].length).toggleClass('disabled', !xciLists[prefix].length);
}

// Saves the list with its validation status as a CSV file.
function saveList(event, isPdm) {
	event.preventDefault();
	var lines = xciLists[listPrefix(isPdm)].map(function (object) {
		return [object.name, object.revision, object.type, object.status || ''].join(';');
	});
	var link = document.createElement('a');
	link.href = URL.createObjectURL(new Blob([lines.join('\n') + '\n'], {type: 'text/csv'}));
	link.download = listPrefix(isPdm) + '-list.csv';
	link.click();
}

// Sends the validated list with the dialog's options as a list process.
function sendList(isPdm, modal) {
	var body = {
		list: xciLists[listPrefix(isPdm)],
		force: $('#' + modal + '-force').prop('checked') === true,
		removeExistingNotProvided: $('#' + modal + '-remove-existing-not-provided').prop('checked') === true,
		sendConfiguration: $('#' + modal + '-send-configuration').prop('checked') === true
	};
	if (isPdm && $('#pdm-list-revrule').length) {
		body.revisionRuleUid = $('#pdm-list-revrule').val();
		body.revisionRuleName = $('#pdm-list-revrule option:selected').text();
		body.revisionRuleDisplay = body.revisionRuleName;
	}
	xciApi('POST', 'List/' + (isPdm ? 'PDM' : '3DX'), body, function (answer) {
		xciMessage('success', 'List process ' + answer.id + ' submitted.');
	});
}

$(function () {
	if ($('#pdm-list-revrule').length) {
		xciApi('GET', 'Teamcenter/RevisionRule', null, function (answer) {
			var select = $('#pdm-list-revrule');
			answer.revisionRules.forEach(function (rule) {
				select.append($('<option></option>').val(rule.uid).text(rule.name)
					.prop('selected', answer.defaultRevisionRule && rule.name === answer.defaultRevisionRule.name));
			});
		});
	}
	$('#pdm-to-3dx-id').on('click', function (event) { event.preventDefault(); $('#modal-list-to-3dx').modal('show'); });
	$('#tdx-to-pdm-id').on('click', function (event) { event.preventDefault(); $('#modal-list-to-pdm').modal('show'); });
	// the list dialogs send the list read on this page, not a process from the process page
	$('#modal-list-to-3dx-submit').off('click').on('click', function (event) { event.stopPropagation(); sendList(true, 'modal-list-to-3dx'); });
	$('#modal-list-to-pdm-submit').off('click').on('click', function (event) { event.stopPropagation(); sendList(false, 'modal-list-to-pdm'); });
});
