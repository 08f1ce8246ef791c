// PDM and 3DEXPERIENCE query pages: tooltips, and the find buttons (data-loading-text) back to
// their text when the page is shown again from the browser history.
$(function () {
	$('[data-toggle="tooltip"]').tooltip();
});

$(window).on('pageshow', function () {
	$('button[data-loading-text]').button('reset');
});
