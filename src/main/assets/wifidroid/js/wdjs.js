/* WifiDroid page actions. Row and toolbar actions fill the form "filelist" (action, data_file,
 * third_param) and post it to the page's own URL; the server answers with the refreshed listing. */

var clickedLink = null;

// The pages' anchor handlers call do_all_functions() without the event, so remember the link here.
document.addEventListener('click', function (e) {
	clickedLink = e.target.closest ? e.target.closest('a') : null;
}, true);

function showWait() {
	$('#progress_dialog, #fade').show();
}

function selectedPaths() {
	return $('#filelist input[type=checkbox]:checked').not('[name=selectall]').map(function () {
		return this.name;
	}).get();
}

function postAction(action, dataFile, thirdParam, wait) {
	var form = document.forms['filelist'];
	form.elements['action'].value = action;
	form.elements['data_file'].value = dataFile;
	form.elements['third_param'].value = thirdParam;
	if (wait) {
		showWait();
	}
	form.submit();
	return false;
}

function postSelected(action, thirdParam) {
	var paths = selectedPaths();
	if (paths.length == 0) {
		alert('Select files or folders first');
		return false;
	}
	return postAction(action, paths.join('*'), thirdParam, action != 'multidownload');
}

function confirmDel(name, parent) {
	if (confirm('Delete ' + name + '?')) {
		postAction('delete', parent + '/' + name, '', true);
	}
	return false;
}

function confirmRen(parent, name, folder) {
	var newName = prompt('Rename ' + name + ' to:', name);
	if (newName && newName != name) {
		postAction('rename', parent + '/' + name, folder + '/' + newName, true);
	}
	return false;
}

function confirmCopy(parent, name, folder) {
	var target = prompt('Copy ' + name + ' to folder:', folder);
	if (target) {
		postAction('copy', parent + '/' + name, target + '/' + name, true);
	}
	return false;
}

function confirmMove(parent, name, folder) {
	var target = prompt('Move ' + name + ' to folder:', folder);
	if (target && target != parent) {
		postAction('move', parent + '/' + name, target, true);
	}
	return false;
}

function confirmDown(name, parent) {
	return postAction('download', parent + '/' + name, '', false);
}

function confirmNewFolder(path) {
	var name = prompt('New folder name:', 'New Folder');
	if (name) {
		postAction('newfolder', path + '/' + name, '', true);
	}
	return false;
}

function confirmZipAll(path) {
	if (selectedPaths().length == 0) {
		return postSelected('zipall', '');
	}
	var name = prompt('Zip file name:', 'Archive.zip');
	return name ? postSelected('zipall', path + '/' + name) : false;
}

function confirmUnzipAll(path) {
	if (selectedPaths().length == 0) {
		return postSelected('unzipall', '');
	}
	var target = prompt('Unzip to folder:', path);
	return target ? postSelected('unzipall', target) : false;
}

function copySelected(path) {
	if (selectedPaths().length == 0) {
		return postSelected('copyselected', '');
	}
	var target = prompt('Copy selected to folder:', path);
	return target ? postSelected('copyselected', target) : false;
}

function moveSelected(path) {
	if (selectedPaths().length == 0) {
		return postSelected('moveselected', '');
	}
	var target = prompt('Move selected to folder:', path);
	return target ? postSelected('moveselected', target) : false;
}

function deleteSelected() {
	var paths = selectedPaths();
	if (paths.length == 0 || confirm('Delete ' + paths.length + ' selected item(s)?')) {
		postSelected('deleteselected', '');
	}
	return false;
}

function downloadSelected(path) {
	return postSelected('multidownload', '');
}

function selectAll(box) {
	$('#filelist input[type=checkbox]').prop('checked', box.checked);
}

function goBack() {
	history.back();
	return false;
}

function goForward() {
	history.forward();
	return false;
}

function goParent(parent) {
	showWait();
	window.location.href = parent;
	return false;
}

function resizeText(step) {
	var size = parseFloat($('body').css('font-size')) || 13;
	$('body').css('font-size', (size + step) + 'px');
}

function getFlashUploader() {
	window.location.href = window.location.pathname + '?browser=legacy';
	return false;
}

function checkBrowser() {
	if ('webkitdirectory' in document.createElement('input')) {
		return true;
	}
	alert('This browser cannot upload folders; upload the files instead.');
	return false;
}

/* Every anchor click on the pages returns false and calls this: follow the clicked link, leaving
 * alone the links the page handles itself, and opening photo links in the lightbox. */
function do_all_functions() {
	var link = clickedLink;
	if (!link) {
		return;
	}
	var href = link.getAttribute('href');
	if (!href || href.charAt(0) == '#' || href.indexOf('mailto:') == 0 || link.target == '_blank'
			|| $(link).is('.song, .video')) {
		return;
	}
	if ($(link).is('[rel^=lightbox]')) {
		lightbox.start($(link));
		return;
	}
	if (link.hasAttribute('download')) {
		var save = document.createElement('a');
		save.href = href;
		save.download = link.getAttribute('download');
		document.body.appendChild(save);
		save.click();
		document.body.removeChild(save);
		return;
	}
	showWait();
	window.location.href = href;
}
