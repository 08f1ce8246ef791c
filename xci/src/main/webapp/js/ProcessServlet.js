// Process page: the search form, the expandable process rows and their actions over the REST API.

// Empties the search fields and sets max results back to the configured default.
function clearInputFields(maxResults) {
	$('form input[type=text]').val('');
	$('#complexonly-id, #runningonly-id').prop('checked', false);
	$('#maxresults').val(maxResults);
}

// Keeps max results at 1 or more.
function updateActualMaxValue() {
	var field = $('#maxresults');
	if (!(parseInt(field.val(), 10) >= 1)) {
		field.val(1);
	}
}

// A click on a row opens or closes its details. The row and its expand button both carry
// data-toggle='collapse', so the collapse is done here once and the click goes no further; the
// expand button turns its arrow itself.
function processRowClickHandler(event, processId) {
	event.stopPropagation();
	$('#process-' + processId + '-details').collapse('toggle');
	if (!$(event.target).closest('button').length) {
		toggleRowExpandIcon(processId);
	}
}

function toggleRowExpandIcon(processId) {
	$('#process-' + processId + '-toggle-icon').toggleClass('bi-chevron-down bi-chevron-up');
}

function forceHoverOutline(processId) {
	$('#process-' + processId + '-row').addClass('process-table-row-hover-forced');
}

function removeForcedHoverOutline(processId) {
	$('#process-' + processId + '-row').removeClass('process-table-row-hover-forced');
}

// Cancels the job of a running process and reloads the page.
function cancelProcess(processId, jobId) {
	if (confirm('Cancel process ' + processId + '?')) {
		xciApi('POST', 'Process/' + encodeURIComponent(jobId) + '/Cancel', null, function () {
			window.location.reload();
		});
	}
}

// Loads the process report into the report tab once.
function displayReport(processId) {
	var pre = $('#process-' + processId + '-report-display pre');
	if (pre.hasClass('hidden')) {
		$.get('./api/Process/' + encodeURIComponent(processId) + '/Report', function (text) {
			pre.text(text).removeClass('hidden');
		}, 'text');
	}
}

function downloadReport(processId) {
	xciDownload('Process/' + encodeURIComponent(processId) + '/Report');
}

function downloadJobInfo(jobId) {
	xciDownload('Process/' + encodeURIComponent(jobId) + '/LogInfo');
}

function downloadValidationResult(jobId) {
	xciDownload('Process/' + encodeURIComponent(jobId) + '/ValidationResult');
}

function downloadCompareResult(jobId) {
	xciDownload('Process/' + encodeURIComponent(jobId) + '/CompareResult');
}

$(function () {
	$('[data-toggle="tooltip"]').tooltip({html: true});
});
