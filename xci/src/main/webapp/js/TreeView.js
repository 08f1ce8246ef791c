// Object tree of the info pages: the root comes from the page servlet's action 'get', the children
// of a node from 'expand' when it is opened, the attributes of the selected node from 'attributes'.
// Nodes (text, id, type, image, lazyLoad) become jstree nodes that keep the object in node.data.

function xciTreeView(servlet, rootUid, onSelect) {
	var counter = 0;
	function toNode(object) {
		counter++;
		return {id: 'node-' + counter, text: object.text, icon: object.image, children: object.lazyLoad === true,
			state: object.state || {}, data: object};
	}
	$('#tree-id').jstree({
		core: {
			data: function (node, callback) {
				var root = node.id === '#';
				$.getJSON(servlet, {action: root ? 'get' : 'expand', id: root ? rootUid : node.data.id})
					.done(function (objects) { callback(objects.map(toNode)); })
					.fail(function () { callback([]); });
			}
		}
	}).on('select_node.jstree', function (event, selection) {
		var object = selection.node.data;
		$.getJSON(servlet, {action: 'attributes', id: object.id}).done(function (attributes) {
			var table = $('<table class="table table-striped table-bordered table-condensed"></table>');
			attributes.forEach(function (attribute) {
				table.append($('<tr></tr>').append($('<th></th>').text(attribute.name), $('<td></td>').text(attribute.value)));
			});
			$('#props-id').empty().append(table);
		});
		var buttons = $('#btns-id').empty();
		onSelect(object, selection.node.text).forEach(function (button) {
			buttons.append($('<button type="button" class="btn btn-default btn-block"></button>').text(button.label)
				.on('click', function () { showProcessModal(button.type, object.id, selection.node.text); }));
		});
	});
}
