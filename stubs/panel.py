#!/usr/bin/env python3
"""Stand-in for the IPTV panel that the app talks to, which can't be had here.

Answers the Xtream-style player_api.php (?username=..&password=..&action=..) from panel.json
beside this file: get_live_categories, get_live_streams (all, or one category_id), get_short_epg
(stream_id, at most limit listings, title and description base64 as that protocol sends them)
and get_series_info (series_id). A wrong username or password is refused with 401.
Start: python3 stubs/panel.py PORT   (listens on 127.0.0.1)
"""
import base64
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "panel.json")) as f:
    DATA = json.load(f)


def b64(text):
    return base64.b64encode(text.encode()).decode()


def answer(q):
    action = q.get("action")
    if action == "get_live_categories":
        return DATA["live_categories"]
    if action == "get_live_streams":
        wanted = q.get("category_id")
        return [s for s in DATA["live_streams"] if wanted in (None, s["category_id"])]
    if action == "get_short_epg":
        listings = DATA["epg"].get(q.get("stream_id"), [])[:int(q.get("limit", 4))]
        return {"epg_listings": [dict(l, title=b64(l["title"]), description=b64(l["description"]))
                                 for l in listings]}
    if action == "get_series_info":
        return DATA["series"].get(q.get("series_id"))
    return None


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlsplit(self.path)
        q = {k: v[0] for k, v in parse_qs(url.query).items()}
        if url.path != "/player_api.php":
            return self.send_error(404)
        if (q.get("username"), q.get("password")) != (DATA["user"]["username"], DATA["user"]["password"]):
            return self.send_error(401)
        body = answer(q)
        if body is None:
            return self.send_error(404)
        data = json.dumps(body).encode()
        self.send_response(200)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def log_message(self, *args):
        pass


ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Handler).serve_forever()
