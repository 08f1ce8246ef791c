// Helpers shared by the pages: calls of the REST API below ./api and a message box.

// Sends a JSON request to the REST API; done gets the parsed answer, a failure shows the answer's message.
function xciApi(method, path, data, done) {
	return $.ajax({
		url: './api/' + path,
		type: method,
		contentType: 'application/json; charset=utf-8',
		data: data === null || data === undefined ? undefined : JSON.stringify(data),
		dataType: 'json'
	}).done(function (answer) {
		if (done) {
			done(answer);
		}
	}).fail(function (xhr) {
		xciMessage('danger', xhr.responseJSON && xhr.responseJSON.message ? xhr.responseJSON.message : 'Request failed: ' + xhr.status);
	});
}

// Downloads what the REST API answers for the path (a file or a zip) in the browser.
function xciDownload(path) {
	window.location.href = './api/' + path;
}

// Shows a dismissable Bootstrap alert (type success, info, warning or danger) above the page content.
function xciMessage(type, text) {
	var alert = $('<div class="alert alert-dismissible" role="alert"><button type="button" class="close" data-dismiss="alert">&times;</button></div>');
	alert.addClass('alert-' + type).append($('<span></span>').text(text));
	$('h1').first().parent().prepend(alert);
}
