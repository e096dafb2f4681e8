// Run every few seconds: reports the login state and the unread count, read from a page title
// like "(3) Messenger", to the app.
(function () {
    var match = document.title.match(/\((\d+)\)/);
    var count = match ? parseInt(match[1], 10) : 0;
    NativeInterface.reportMessages(JSON.stringify({
        loggedIn: document.querySelector('input[type="password"]') === null,
        count: count,
        messages: count > 0 ? [{title: document.title, status: String(count), url: location.href}] : []
    }));
})();
