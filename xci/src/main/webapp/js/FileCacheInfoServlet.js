// File cache page: the header checkbox selects all entries; the remove button sends the selected
// entries to ./FileCacheInfo (action removeEntries) and searches again.
$(function () {
	$('#fci-select-all-checkbox-input-id').on('change', function () {
		$('.fci-line-checkbox-input').prop('checked', this.checked);
	});
	$('#remove-lines-id').on('click', function () {
		var entries = [];
		$('.fci-line').each(function () {
			var row = $(this);
			if (row.find('.fci-line-checkbox-input').prop('checked')) {
				entries.push({
					fci_ot: row.find('.fci-line-ot').text(),
					fci_oi: row.find('.fci-line-oi').text(),
					fci_ov: row.find('.fci-line-ov').text(),
					fci_mo: row.find('.fci-line-mo').text(),
					fci_ft: row.find('.fci-line-ft').text()
				});
			}
		});
		$.ajax({
			url: './FileCacheInfo?action=removeEntries',
			type: 'POST',
			contentType: 'application/json; charset=utf-8',
			data: JSON.stringify(entries),
			dataType: 'json'
		}).always(function (result) {
			var answer = result && result.length ? result[0] : (result.responseJSON ? result.responseJSON[0] : null);
			alert(answer ? answer.message : 'Failed to remove the entries.');
			$('form').first().submit();
		});
	});
});
