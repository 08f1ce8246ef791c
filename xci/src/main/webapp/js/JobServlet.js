// Job page: a job id opens its parameters in the modal; the selected jobs can be removed
// (./Job action removeLines) and the search runs again.
function openJobInfo(jobId) {
	$('#job-info-title-id').text('Job ' + jobId);
	$('#job-info-body-id').html(document.getElementById(jobId + '-parent').innerHTML);
	$('#job-info-id').modal('show');
}

$(function () {
	$('#job-select-all-checkbox-input-id').on('change', function () {
		$('.job-line-checkbox-input').prop('checked', this.checked);
	});
	$('#remove-lines-id').on('click', function (event) {
		event.preventDefault();
		var ids = [];
		$('.job-line').each(function () {
			if ($(this).find('.job-line-checkbox-input').prop('checked')) {
				ids.push({job_id: $(this).find('.job-line-id').text().trim()});
			}
		});
		$.ajax({
			url: './Job?action=removeLines',
			type: 'POST',
			contentType: 'application/json; charset=utf-8',
			data: JSON.stringify(ids),
			dataType: 'json'
		}).always(function (result) {
			var answer = result && result.length ? result[0] : (result.responseJSON ? result.responseJSON[0] : null);
			alert(answer ? answer.message : 'Failed to remove the jobs.');
			$('form').first().submit();
		});
	});
});
