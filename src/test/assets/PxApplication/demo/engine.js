fillRect(0, 0, 10, 10, "#ff0000");
postMessage("engine started");
function onMessage(msg) {
    if (msg == "close") close();
    else postMessage("echo " + msg);
}
