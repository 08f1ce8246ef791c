// Operations and entry point pages: the "+" link of an operation switches between its summary
// table (id 'onlytime' + operation) and its activity details (id 'detail' + operation).
function toggleOpVisibility(operation) {
	var summary = document.getElementById('onlytime' + operation);
	var details = document.getElementById('detail' + operation);
	var button = document.getElementById('btn' + operation);
	var showDetails = details.style.display === 'none';
	details.style.display = showDetails ? '' : 'none';
	summary.style.display = showDetails ? 'none' : '';
	button.textContent = showDetails ? '-' : '+';
}
