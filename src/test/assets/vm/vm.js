function onMessage(msg) {
    if (msg == "post") postMessage("posted");
    else if (msg == "open") open("key", "cls", "name", true);
    else if (msg == "close") close();
    else if (msg == "throw") nothing();
    else return msg + (typeof suffix == "undefined" ? "" : suffix);
}
