{
  "0101": [
    {
      "stormID": "AL012029",
      "name": "Hurricane Alma",
      "year": 2029,
      "sust": 105,
      "place": "Straits of Florida"
    }
  ],
  "0815": [
    {
      "stormID": "AL042028",
      "name": "Hurricane Dario",
      "year": 2028,
      "sust": 135,
      "place": "Gulf of Mexico"
    }
  ],
  "0910": [
    {
      "stormID": "AL092026",
      "name": "Hurricane Ines",
      "year": 2026,
      "sust": 160,
      "place": "Caribbean Sea"
    },
    {
      "stormID": "AL082026",
      "name": "Hurricane Hollis",
      "year": 2026,
      "sust": 80,
      "place": "Central Atlantic"
    }
  ]
}
