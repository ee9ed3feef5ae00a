function onResize(w, h) {
    clear();
    fillRect(0, 0, w, h, "#0000ff");
}
function onMessage(msg) {
    if (msg == "close") close();
    else postMessage("echo " + msg);
}
postMessage("started");
