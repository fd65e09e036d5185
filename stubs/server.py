#!/usr/bin/env python3
"""Stand-in for the app's two servers, for runs on this machine (neither can be reached here).

  GET .../versions.php        -> the version list in versions.json
  GET /reverse?lat=..&lon=..  -> {"address": {"country", "state"}} of the nearest place in places.json

Usage: python3 stubs/server.py [port]   (default 8089); point the app at it with -Dapp.server.
"""
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import parse_qs, urlparse

HERE = os.path.dirname(os.path.abspath(__file__))


def load(name):
    with open(os.path.join(HERE, name), encoding="utf-8") as f:
        return json.load(f)


def nearest(lat, lon):
    return min(load("places.json"), key=lambda p: (p["lat"] - lat) ** 2 + (p["lon"] - lon) ** 2)


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlparse(self.path)
        if url.path.endswith("/versions.php"):
            self.answer(200, load("versions.json"))
        elif url.path == "/reverse":
            query = parse_qs(url.query)
            try:
                place = nearest(float(query["lat"][0]), float(query["lon"][0]))
            except (KeyError, ValueError):
                self.answer(400, {"error": "lat and lon are needed"})
                return
            self.answer(200, {"address": {"country": place["country"], "state": place["state"]}})
        else:
            self.answer(404, {"error": "not found"})

    def answer(self, status, body):
        data = json.dumps(body, ensure_ascii=False).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8089
    HTTPServer(("127.0.0.1", port), Handler).serve_forever()
