#!/usr/bin/env python3
"""Stand-in for the bundled qqclaw core program (shipped as libqqclawcore.so).

A plain stand-in, not the real core: it opens no QQ or LLM connection. It only
does what the app watches from outside.

Start:  PICOCLAW_CONFIG=/path/config.json qqclawcore.py gateway -d
  (the app copies this file to <nativeLibraryDir>/libqqclawcore.so, chmod +x).

- Reads PICOCLAW_CONFIG (JSON): gateway.host / gateway.port, channels.qq.app_id
  and app_secret, model_list[0].
- Serves GET /ready (200 JSON) on gateway host:port; any other request is 404.
- Prints its steps on stdout, one flushed line each, 0.2 s apart:
  "QQ gateway connected", "Sending QQ identify", "QQ gateway ready".
  With a blank QQ app id or secret it prints "Failed to obtain QQ access token"
  instead and keeps serving /ready until signalled.
- SIGTERM / SIGINT: exits with status 0. A first argument other than
  "gateway" prints usage and exits 2; an unreadable config or a busy port
  exits 1.
"""
import json
import os
import signal
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

PAUSE = 0.2


def log(message):
    print("[qqclawcore] " + message, flush=True)


class ReadyHandler(BaseHTTPRequestHandler):
    def do_GET(self):
        ok = self.command == "GET" and self.path.split("?", 1)[0] == "/ready"
        body = json.dumps({"status": "ready"} if ok else {"error": "not found"}).encode()
        self.send_response(200 if ok else 404)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    do_POST = do_PUT = do_DELETE = do_PATCH = do_GET

    def log_message(self, *args):
        pass


def main(argv):
    if len(argv) < 2 or argv[1] != "gateway":
        print("usage: %s gateway [-d]" % os.path.basename(argv[0]), file=sys.stderr)
        return 2

    path = os.environ.get("PICOCLAW_CONFIG", "")
    try:
        with open(path, encoding="utf-8") as f:
            config = json.load(f)
        gateway = config["gateway"]
        host, port = str(gateway["host"]), int(gateway["port"])
    except (OSError, ValueError, KeyError, TypeError) as e:
        log("Failed to load config %r: %s" % (path, e))
        return 1
    qq = (config.get("channels") or {}).get("qq") or {}
    models = config.get("model_list") or [{}]

    stop = threading.Event()
    signal.signal(signal.SIGTERM, lambda *_: stop.set())
    signal.signal(signal.SIGINT, lambda *_: stop.set())

    try:
        server = ThreadingHTTPServer((host, port), ReadyHandler)
    except OSError as e:
        log("Failed to start gateway server on %s:%d: %s" % (host, port, e))
        return 1
    threading.Thread(target=server.serve_forever, daemon=True).start()

    steps = [
        "Config loaded from %s" % path,
        "Model %s (%s)" % (models[0].get("model_name", "?"), models[0].get("model", "?")),
        "Gateway listening on http://%s:%d (GET /ready)" % (host, port),
    ]
    if str(qq.get("app_id", "")).strip() and str(qq.get("app_secret", "")).strip():
        steps += [
            "QQ gateway connected (app id %s)" % qq["app_id"],
            "Sending QQ identify",
            "QQ gateway ready",
        ]
    else:
        steps.append("Failed to obtain QQ access token: QQ app id or app secret is blank")

    for step in steps:
        if stop.wait(PAUSE):
            break
        log(step)
    stop.wait()

    log("Signal received, shutting down")
    return 0  # the server thread is a daemon: it ends with the process


if __name__ == "__main__":
    sys.exit(main(sys.argv))
