[
 {
  "file": "storms/AL052030.js",
  "advisory": "AL052030-004"
 },
 {
  "file": "storms/AL062030.js",
  "advisory": "AL062030-002"
 }
]
