#!/usr/bin/env python3
"""Stub server: stands in for the outside servers the program calls (none can be had here).

One HTTP server on 127.0.0.1 port 80, and the same over TLS on port 443 with the certificate in
stubs/tls (the tests and the launcher trust it through stubs/tls/truststore.p12); stubs/hosts points
the program's host names at it. It tells the servers apart by the Host header and answers from the
files under stubs/data:
  t.tracker.example    POST /tracking          records the form, answers "OK"
  t.analytics.example  GET /sb /sbu /sbset /i  records the query, answers "OK"
  t.adwall.example     GET /aw?...&pagenum=N   data/adwall/page<N>.json
                       GET /awi?...&aaid=ID    data/adwall/archive-<ID>.json
  images.calmenia.example GET .../<name>.zip   a zip of the PNG files in data/images/<name>/
  graph.facebook.example  GET /<path>          data/graph/<path>.json (the Facebook stand-in's calls)
Every request is printed and appended as one JSON line to stubs/requests.log, with "tls" telling
whether it came over TLS.
Usage: python3 stubs/server.py [port]
"""
import io, json, os, ssl, sys, threading, zipfile
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlsplit, parse_qs

HERE = os.path.dirname(os.path.abspath(__file__))
DATA = os.path.join(HERE, "data")
LOG = os.path.join(HERE, "requests.log")


def read(*parts):
    path = os.path.join(DATA, *parts)
    if os.path.isfile(path):
        with open(path, "rb") as f:
            return f.read()
    return None


def zip_folder(name):
    folder = os.path.join(DATA, "images", name)
    if not os.path.isdir(folder):
        return None
    buf = io.BytesIO()
    with zipfile.ZipFile(buf, "w") as z:
        for entry in sorted(os.listdir(folder)):
            z.write(os.path.join(folder, entry), entry)
    return buf.getvalue()


class Handler(BaseHTTPRequestHandler):
    def record(self, body=None):
        url = urlsplit(self.path)
        entry = {"method": self.command, "host": (self.headers.get("Host") or "").split(":")[0],
                 "path": url.path, "query": parse_qs(url.query), "tls": isinstance(self.connection, ssl.SSLSocket)}
        if body is not None:
            entry["body"] = body.decode("utf-8", "replace")
            entry["form"] = parse_qs(entry["body"])
        line = json.dumps(entry, sort_keys=True)
        print(line, flush=True)
        with open(LOG, "a") as f:
            f.write(line + "\n")
        return entry

    def answer(self, data, kind="application/json"):
        if data is None:
            self.send_response(404)
            self.end_headers()
            return
        self.send_response(200)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_POST(self):
        body = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        entry = self.record(body)
        if entry["host"] == "t.tracker.example" and entry["path"] == "/tracking":
            self.answer(b"OK", "text/plain")
        else:
            self.answer(None)

    def do_GET(self):
        entry = self.record()
        host, path, query = entry["host"], entry["path"], entry["query"]
        if host == "t.analytics.example":
            self.answer(b"OK", "text/plain")
        elif host == "t.adwall.example" and path == "/aw":
            self.answer(read("adwall", "page%s.json" % query.get("pagenum", ["0"])[0]))
        elif host == "t.adwall.example" and path == "/awi":
            self.answer(read("adwall", "archive-%s.json" % query.get("aaid", [""])[0]))
        elif host == "images.calmenia.example" and path.endswith(".zip"):
            self.answer(zip_folder(os.path.basename(path)[:-4]), "application/zip")
        elif host == "graph.facebook.example":
            self.answer(read("graph", path.strip("/") + ".json"))
        else:
            self.answer(None)

    def log_message(self, *args):
        pass


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 80
    tls = ThreadingHTTPServer(("127.0.0.1", 443), Handler)
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(os.path.join(HERE, "tls", "cert.pem"), os.path.join(HERE, "tls", "key.pem"))
    tls.socket = context.wrap_socket(tls.socket, server_side=True)
    threading.Thread(target=tls.serve_forever, daemon=True).start()
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print("stub server on 127.0.0.1:%d and :443 (TLS), log %s" % (port, LOG), flush=True)
    server.serve_forever()
