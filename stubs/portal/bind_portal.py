#!/usr/bin/env python3
"""Stand-in for the desktop bind portal (the server behind bind_base).

A small working replacement on loopback: it holds the pending bind sessions
given at start and hands each one's config to the first device that claims it.

Start:  python3 bind_portal.py --port 0 \
            --session TOKEN,LLM_BASE_URL,LLM_API_KEY,LLM_MODEL,QQ_APPID,QQ_APPSECRET
  (--session may be repeated; --port 0 takes any free port). Once ready it
  prints "listening on http://127.0.0.1:PORT"; point bind_base at that URL.
  SIGTERM / SIGINT stop it with status 0.

POST /bind/claim {"bind_token": T, "device_id": D}
  200 {"bind_token", "status": "claimed", "claimed_at", "config": {...}};
      the same device claiming again gets the same answer.
  400 body not a JSON object, or bind_token / device_id missing;
  404 unknown token; 409 token already claimed by another device;
  404 for any other path or method. Errors are {"error": "..."}.
"""
import argparse
import json
import signal
import sys
import threading
from datetime import datetime, timezone
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

CONFIG_KEYS = ("llm_base_url", "llm_api_key", "llm_model", "qq_appid", "qq_appsecret")


def parse_session(text):
    parts = text.split(",", len(CONFIG_KEYS))
    if len(parts) != len(CONFIG_KEYS) + 1 or not parts[0]:
        raise argparse.ArgumentTypeError("expected TOKEN,%s" % ",".join(k.upper() for k in CONFIG_KEYS))
    return parts[0], dict(zip(CONFIG_KEYS, parts[1:]))


class Portal:
    def __init__(self, sessions):
        self.sessions = dict(sessions)
        self.claims = {}  # token -> (device_id, claimed_at)
        self.lock = threading.Lock()

    def claim(self, token, device_id):
        with self.lock:
            if token not in self.sessions:
                return 404, {"error": "Unknown bind token."}
            device, claimed_at = self.claims.setdefault(
                token, (device_id, datetime.now(timezone.utc).strftime("%Y-%m-%dT%H:%M:%SZ")))
        if device != device_id:
            return 409, {"error": "Bind token was already claimed by another device."}
        return 200, {"bind_token": token, "status": "claimed", "claimed_at": claimed_at,
                     "config": dict(self.sessions[token])}


class Handler(BaseHTTPRequestHandler):
    def reply(self, code, payload):
        body = json.dumps(payload).encode()
        self.send_response(code)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_POST(self):
        length = int(self.headers.get("Content-Length") or 0)
        raw = self.rfile.read(length) if length > 0 else b""
        if self.path.split("?", 1)[0] != "/bind/claim":
            return self.reply(404, {"error": "Not found."})
        try:
            body = json.loads(raw.decode("utf-8"))
        except (UnicodeDecodeError, ValueError):
            return self.reply(400, {"error": "Body is not JSON."})
        if not isinstance(body, dict) or not isinstance(body.get("bind_token"), str) or not body["bind_token"]:
            return self.reply(400, {"error": "bind_token is required."})
        if not isinstance(body.get("device_id"), str) or not body["device_id"]:
            return self.reply(400, {"error": "device_id is required."})
        self.reply(*self.server.portal.claim(body["bind_token"], body["device_id"]))

    def do_GET(self):
        self.reply(404, {"error": "Not found."})

    do_PUT = do_DELETE = do_PATCH = do_GET

    def log_message(self, fmt, *args):
        sys.stderr.write("bind_portal: %s\n" % (fmt % args))


def main():
    parser = argparse.ArgumentParser(description="Bind portal stand-in on 127.0.0.1.")
    parser.add_argument("--port", type=int, default=0)
    parser.add_argument("--session", type=parse_session, action="append", default=[])
    args = parser.parse_args()

    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    server.portal = Portal(args.session)
    for signum in (signal.SIGTERM, signal.SIGINT):
        signal.signal(signum, lambda *_: sys.exit(0))
    print("listening on http://127.0.0.1:%d" % server.server_address[1], flush=True)
    try:
        server.serve_forever()
    finally:
        server.server_close()
    return 0


if __name__ == "__main__":
    sys.exit(main())
