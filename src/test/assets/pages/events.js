function onMessage(msg) {
    var arg = msg.substring(msg.indexOf(" ") + 1);
    if (msg == "alert") alert("hi");
    else if (msg == "confirm") postMessage("confirmed " + confirm("sure?"));
    else if (msg == "prompt") postMessage("prompted " + prompt("name?", "default"));
    else if (msg == "open") open("asset://pages/fill.js", "fill", "width=10", true);
    else if (msg == "close") close();
    else if (msg == "transform") { moveBy(1, 2); moveTo(3, 4); resizeBy(5, 6); resizeTo(7, 8); scrollBy(9, 10); scrollTo(11, 12); }
    else if (msg == "focus") focusInput(0, "text", "hint");
    else if (msg == "blur") blurInput();
    else if (msg.indexOf("copy ") == 0) setClipboard(arg);
    else if (msg == "paste") postMessage("pasted " + getClipboard());
    else if (msg.indexOf("log") == 0) log(+msg.charAt(3), arg);
    else if (msg == "throw") nothing();
    else postMessage("echo " + msg);
}
function onMouse(x, y, down) { postMessage("mouse " + x + " " + y + " " + down); }
function onInput(text, end, lostFocus, replace) { postMessage("input " + text); }
function onKey(code) { postMessage("key " + code); return true; }
