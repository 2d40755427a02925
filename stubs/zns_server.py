#!/usr/bin/env python3
"""Stand-in for the ZNS push-notification server, which can't be had here.

A small working replacement that answers what the client library calls, and nothing more:
subscriptions (POST, DELETE), status updates (PUT) and a month's messages (GET), under any path
prefix. It serves on localhost only, holds its data in memory (the messages loaded from a JSON
file) and prints one line per request: method, path, status.

    python3 stubs/zns_server.py --port 8765 --key demo-key --app-id demo-app --messages stubs/messages.json
"""
import argparse
import json
import re
from datetime import datetime, timezone
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import parse_qs, urlsplit

ROUTE = re.compile(r"^(?:.*/)?v1/(subscriptions|status|messages/(\d+)/(\d+))$")


class ZnsHandler(BaseHTTPRequestHandler):
    key = None
    app_id = None
    messages = []
    subscriptions = {}

    def do_POST(self):
        self.handle_request()

    def do_DELETE(self):
        self.handle_request()

    def do_PUT(self):
        self.handle_request()

    def do_GET(self):
        self.handle_request()

    def handle_request(self):
        url = urlsplit(self.path)
        route = ROUTE.match(url.path)
        if self.headers.get("X-Application-Key") != self.key or self.headers.get("X-Application-Id") != self.app_id:
            return self.answer(403, {"error": "unknown application key or id"})
        if route is None:
            return self.answer(404, {"error": "no such resource"})
        length = int(self.headers.get("Content-Length") or 0)
        body = json.loads(self.rfile.read(length) or "{}")
        resource = route.group(1)
        if resource == "subscriptions" and self.command == "POST":
            return self.subscribe(body)
        if resource == "subscriptions" and self.command == "DELETE":
            return self.unsubscribe(body)
        if resource == "status" and self.command == "PUT":
            return self.update_status(body)
        if route.group(2) and self.command == "GET":
            return self.month_messages(int(route.group(2)), int(route.group(3)), parse_qs(url.query))
        self.answer(404, {"error": "no such resource"})

    def subscribe(self, body):
        if not all(body.get(field) for field in ("userId", "deviceId", "token")):
            return self.answer(422, {"error": "userId, deviceId and token are required"})
        self.subscriptions[(body["userId"], body["deviceId"])] = body
        self.answer(201, body)

    def unsubscribe(self, body):
        subscription = self.subscriptions.pop((body.get("userId"), body.get("deviceId")), None)
        if subscription is None:
            return self.answer(404, {"error": "no such subscription"})
        self.answer(200, subscription)

    def update_status(self, body):
        for message in self.messages:
            for endpoint in message["endpoints"]:
                if endpoint["pushId"] == body.get("pushMessageId"):
                    date = datetime.now(timezone.utc).isoformat(timespec="seconds")
                    endpoint["status"].append({"status": body.get("status"), "date": date})
                    message["status"] = body.get("status")
                    return self.answer(200, None)
        self.answer(404, {"error": "no such push"})

    def month_messages(self, year, month, query):
        user_ids = query.get("userId", [])
        statuses = query.get("status", [])
        found = [message for message in self.messages
                 if message["userId"] in user_ids
                 and message["creationDate"].startswith("%04d-%02d" % (year, month))
                 and (not statuses or message["status"] in statuses)]
        self.answer(200, found)

    def answer(self, status, payload):
        data = b"" if payload is None else json.dumps(payload).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def log_request(self, code="-", size="-"):
        print(self.command, self.path, code, flush=True)


def main():
    parser = argparse.ArgumentParser(description="ZNS server stand-in")
    parser.add_argument("--port", type=int, default=8765)
    parser.add_argument("--key", required=True)
    parser.add_argument("--app-id", required=True)
    parser.add_argument("--messages", required=True)
    args = parser.parse_args()
    ZnsHandler.key = args.key
    ZnsHandler.app_id = args.app_id
    with open(args.messages) as messages:
        ZnsHandler.messages = json.load(messages)
    print("ZNS stand-in on http://localhost:%d" % args.port, flush=True)
    HTTPServer(("localhost", args.port), ZnsHandler).serve_forever()


if __name__ == "__main__":
    main()
