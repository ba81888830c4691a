/* Hover preview: over an a.preview link, the image its tb attribute names follows the pointer;
 * leaving the link removes it. */

$(document).on('mouseenter', 'a.preview[tb]', function (e) {
	$('<img id="preview" alt="">').attr('src', $(this).attr('tb'))
		.css({ position: 'absolute', top: e.pageY + 10, left: e.pageX + 20, border: '1px solid #888', background: '#fff', zIndex: 1000 })
		.appendTo('body');
}).on('mousemove', 'a.preview[tb]', function (e) {
	$('#preview').css({ top: e.pageY + 10, left: e.pageX + 20 });
}).on('mouseleave', 'a.preview[tb]', function () {
	$('#preview').remove();
});
