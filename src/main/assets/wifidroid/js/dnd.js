/* Uploads chosen or dropped files one at a time, as multipart posts to the page's URL. A folder's
 * files keep their relative path in the (URL-encoded) file name, which the server decodes. */

function handleSequentialFileUploads(files, obj) {
	var index = 0;
	function next() {
		if (index >= files.length) {
			obj.append($('<div></div>').text(files.length + ' file(s) uploaded'));
			window.location.reload();
			return;
		}
		var file = files[index++];
		var name = file.webkitRelativePath || file.name;
		var status = $('<div class="statusbar"></div>').text(name + ': 0%');
		obj.append(status);
		var data = new FormData();
		data.append('files[]', file, encodeURIComponent(name));
		$.ajax({
			url: window.location.pathname,
			type: 'POST',
			data: data,
			contentType: false,
			processData: false,
			xhr: function () {
				var xhr = $.ajaxSettings.xhr();
				if (xhr.upload) {
					xhr.upload.addEventListener('progress', function (e) {
						if (e.lengthComputable) {
							status.text(name + ': ' + Math.round(e.loaded * 100 / e.total) + '%');
						}
					});
				}
				return xhr;
			},
			success: function () {
				status.text(name + ': done');
			},
			error: function () {
				status.text(name + ': failed');
			},
			complete: next
		});
	}
	next();
}

$(document).on('dragover', '#dragzone', function (e) {
	e.preventDefault();
	$(this).addClass('over');
}).on('dragleave', '#dragzone', function () {
	$(this).removeClass('over');
}).on('drop', '#dragzone', function (e) {
	e.preventDefault();
	$(this).removeClass('over');
	handleSequentialFileUploads(e.originalEvent.dataTransfer.files, $('#dragandrophandler'));
});
