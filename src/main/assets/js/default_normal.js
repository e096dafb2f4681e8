// Injected once per loaded page. With line breaks on, Enter adds a new line instead of sending.
(function () {
    if (window.MULTIMESSENGER_NORMAL) return;
    window.MULTIMESSENGER_NORMAL = true;
    document.addEventListener('keydown', function (event) {
        if (window.MULTIMESSENGER_LINEBREAK && event.key === 'Enter' && !event.shiftKey) {
            event.stopPropagation();
        }
    }, true);
})();
