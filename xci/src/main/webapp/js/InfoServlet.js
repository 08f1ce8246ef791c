// About page: fills the PDM and 3DEXPERIENCE version cells from the REST API; a click on a version
// opens its details (the "info" map) in the page's modal.
function fillSystemInfo(api, cellId, modalPrefix, title) {
	$.getJSON(api).done(function (data) {
		var link = $('<a href="#"></a>').text(data.version || '---');
		link.on('click', function () {
			var table = $('<table class="table table-striped table-bordered"></table>');
			$.each(data.info || {}, function (key, value) {
				table.append($('<tr></tr>').append($('<td></td>').append($('<strong></strong>').text(key)), $('<td></td>').text(value)));
			});
			$('#' + modalPrefix + '-title-id').text(title);
			$('#' + modalPrefix + '-body-id').empty().append(table);
			$('#' + modalPrefix).modal('show');
			return false;
		});
		$('#' + cellId).empty().append(link);
	}).fail(function (xhr) {
		$('#' + cellId).text(xhr.responseJSON && xhr.responseJSON.message ? xhr.responseJSON.message : '---');
	});
}

$(function () {
	fillSystemInfo('./api/PDM/Info', 'PDM-VERSION', 'pdm-version-info-id', 'PDM system');
	fillSystemInfo('./api/3DEXPERIENCE/Info', 'ENO-VERSION', 'eno-version-info-id', '3DEXPERIENCE');
});
