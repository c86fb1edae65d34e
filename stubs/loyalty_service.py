#!/usr/bin/env python3
"""Stand-in for the loyalty web service, for runs on this machine.

Serves on 127.0.0.1 (port from the first argument, 18765 by default) the calls the app makes,
from the orders in orders.json beside this file:
  GET /api/webservices/transactions?status=S&location=L&page=P
      orders of status S (0 = all) at location L (none = all), 10 a page, as {"result": [...]}.
  POST /api/webservices/transaction_status  (form: id, status)
      sets the order's status, kept in memory until the server stops; answers {"result": order}.
"""
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

PAGE_SIZE = 10
with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), 'orders.json')) as f:
    ORDERS = json.load(f)


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlparse(self.path)
        if url.path != '/api/webservices/transactions':
            return self.answer(404, {'error': 'not found'})
        query = {k: v[0] for k, v in parse_qs(url.query).items()}
        status = int(query.get('status', 0))
        location = query.get('location')
        page = int(query.get('page', 1))
        orders = [o for o in ORDERS
                  if status in (0, o['status']) and location in (None, o['location_name'])]
        self.answer(200, {'result': orders[(page - 1) * PAGE_SIZE:page * PAGE_SIZE]})

    def do_POST(self):
        form = {k: v[0] for k, v in parse_qs(self.rfile.read(int(self.headers['Content-Length'])).decode()).items()}
        order = next((o for o in ORDERS if o['id'] == form.get('id')), None)
        if self.path != '/api/webservices/transaction_status' or order is None:
            return self.answer(404, {'error': 'not found'})
        order['status'] = int(form['status'])
        self.answer(200, {'result': order})

    def answer(self, code, body):
        data = json.dumps(body).encode()
        self.send_response(code)
        self.send_header('Content-Type', 'application/json')
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)


if __name__ == '__main__':
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 18765
    ThreadingHTTPServer(('127.0.0.1', port), Handler).serve_forever()
