// Monitor page: refreshes the workload counters, the converter servers and the running processes
// from the REST API every few seconds.
function setBar(id, inUse, size, label) {
	var percent = size > 0 ? Math.round(100 * inUse / size) : 0;
	$('#' + id).attr('aria-valuenow', percent).css('width', percent + '%').text(inUse + '/' + size + ' ' + label);
}

function refreshMonitor() {
	$.getJSON('./api/Monitor/Counter').done(function (c) {
		setBar('progress-id', c.in_use, c.pool_size, 'jobs');
		setBar('complex-progress-id', c.complex_in_use, c.complex_pool_size, 'complex jobs');
		$('#pool-queue-size-badge-id').text(c.pool_queue_size);
		$('#complex-pool-queue-size-badge-id').text(c.complex_pool_queue_size);
		$('#db-conn-count-badge-id').text(c.db_conn_count);
		$('#db-conn-max-count-badge-id').text('[' + c.max_db_conn_count + ']');
		$('#pdm-session-count-badge-id').text(c.pdm_session_count);
		$('#pdm-max-count-badge-id').text('[' + c.max_pdm_session_count + ']');
		$('#eno-session-count-badge-id').text(c.eno_session_count);
		$('#eno-max-count-badge-id').text('[' + c.max_eno_session_count + ']');
	});
	$.getJSON('./api/Monitor/ConverterServer').done(function (r) {
		var container = $('#cs-container-id').empty();
		$.each(r.converterServer || [], function (i, server) {
			var body = $('<div class="panel-body panel-body-badge-label"></div>');
			$.each(server.data || [], function (j, entry) {
				body.append($('<span class="label badge-label label-success"></span>').text(entry.type + ' ').append($('<span class="badge"></span>').text(entry.count)));
			});
			container.append($('<div class="panel"></div>').addClass(server.alive ? 'panel-success' : 'panel-danger')
				.append($('<div class="panel-heading"></div>').append($('<strong></strong>').text(server.url)), body));
		});
	});
	$.getJSON('./api/Monitor/RunningProcesses').done(function (r) {
		var container = $('#rp-container-id').empty();
		$.each(r.runningProcesses || [], function (i, process) {
			container.append($('<span class="label badge-label label-info"></span>').text(process.info + ' (' + process.status + ')'));
		});
	});
}

$(function () {
	refreshMonitor();
	setInterval(refreshMonitor, 5000);
});
